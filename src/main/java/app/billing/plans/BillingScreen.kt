/*
 * Builds and drives a plan-purchase screen on top of a host AppCompatActivity, while subclasses
 * supply the billing connection through setupBilling and loadPurchases. setupLayout has to run
 * first, because every other method finds its views by id in the layout it sets. bindSkuView then
 * fills each SkuView from a Package and the purchaser info, using formatPrice for the per-month
 * text and attaching a SkuClickListener. Subscription state and follow-up actions stay with the
 * caller through the isSubscribed, onSubscribe and onRestore callbacks. Errors of every kind end
 * up as a long toast through showErrorText.
 */
package app.billing.plans

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError
import app.ui.ToastFactory
import app.util.HtmlText
import it.Bratatix.butils.SkuView
import it.Bratatix.butils.TopBillingView
import it.ettoregallina.raspcontroller.huawei.R
import java.text.NumberFormat
import java.util.Currency

/**
 * onSubscribe receives a flag, the activity and a reactivate flag. Only showCurrentPlan passes
 * true as the first flag, when logged in but not subscribed, and EntitlementCheck passes its
 * wasSubscribed as the third.
 */
abstract class BillingScreen(
    val activity: AppCompatActivity,
    val sku: String?,
    val isSubscribed: (() -> Boolean)?,
    val onSubscribe: ((
        reattivaProDopoSubs: Boolean,
        activity: Activity?,
        reactivate: Boolean,
    ) -> Unit)?,
    val onRestore: (() -> Unit)?
) {

    var loading: Boolean = false
    var isSaleMode: Boolean = false
    /**
     * The store-subscriptions button opens this with an ACTION_VIEW intent; it is open, so a
     * subclass can override it.
     */
    open val manageUrl = "https://play.google.com/store/account/subscriptions"

    abstract fun setupBilling()

    abstract fun loadPurchases()

    /**
     * Divides micros by one million for the total price, then by numMonths for the monthly amount.
     * Fraction digits depend on the total, not the monthly figure: 35,880,000 micros over 12
     * months is 35.88, shown as 2.99 with two decimals, while 360,000,000 over 12 is 360, so 30 is
     * shown with none.
     */
    fun formatPrice(micros: Long, numMonths: Int, currencyCode: String): String {
        val price = micros.toDouble() / 1000000
        val priceMese = price / numMonths

        val format: NumberFormat = NumberFormat.getInstance()
        val digitVirgola = if (price < 300) 2 else 0
        format.maximumFractionDigits = digitVirgola
        format.minimumFractionDigits = digitVirgola

        var currency: Currency? = null
        // An unknown code makes Currency.getInstance throw; the exception is swallowed and the
        // format keeps its default currency, while the code is still appended as text below.
        try {
            currency = Currency.getInstance(currencyCode)
        } catch (ignored: Exception) {}
        if (currency != null) {
            format.currency = currency
        }

        // Gives the monthly amount, the code, a slash and the localized month word.
        return "${format.format(priceMese)} $currencyCode / ${activity.getString(R.string.butils_mese)}"
    }


    /**
     * Sets the layout, hides the action bar, wires the close, subscribe, restore and
     * subscription-management buttons, then fills the info and legal-link text views. Every id
     * looked up here must exist in the layout, since the results are used without null checks.
     */
    open fun setupLayout(@LayoutRes layoutId: Int) {
        activity.setContentView(layoutId)
        activity.supportActionBar?.hide()

        activity.findViewById<View>(R.id.close_layout).setOnClickListener {
            activity.finish()
        }

        activity.findViewById<View>(R.id.button_mantieni_annunci).setOnClickListener {
            // onSubscribe must be set by the time this is tapped; a null value throws through !!.
            onSubscribe!!.invoke(false, activity, false)
        }


        val ripristinaView = activity.findViewById<View>(R.id.button_ripristina_pro_key)
        // Without a restore callback the button is hidden; its listener is still attached, and the
        // safe call makes it do nothing.
        if (onRestore == null) {
            ripristinaView.visibility = View.GONE
        }
        ripristinaView.setOnClickListener {
            onRestore?.invoke()
        }

        activity.findViewById<View>(R.id.button_store_subscriptions).setOnClickListener {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(manageUrl))
            )
        }


        // TextViews
        val frasi = listOf(
            R.string.butils_rinnovo_automatico,
            R.string.butils_possibilita_cambio_annullamento,
            R.string.butils_disponibilita_stesso_account,
            R.string.butils_passaggio_piano_android_ios
        )
        // The prefix and separator give one bullet per line, e.g. " • A\n • B\n • C\n • D" for the
        // four strings.
        val testo = frasi.map { activity.getString(it) }.joinToString(separator = "\n • ", prefix = " • ")
        activity.findViewById<TextView>(R.id.info_varie_textview).text = testo

        // Privacy Policy
        val privacyPolicyTextView = activity.findViewById<TextView>(R.id.privacy_policy_textview)
        // LinkMovementMethod lets taps on the anchor produced by HtmlText.fromHtml follow the
        // link; without it the text would not respond to taps. The two blocks below repeat this
        // pattern.
        privacyPolicyTextView.movementMethod = LinkMovementMethod.getInstance()
        val privacyPolicyLink = "<a href=\"https://www.app-developer.example/privacy-policy/\">Privacy Policy</a>"
        privacyPolicyTextView.text = HtmlText.fromHtml(privacyPolicyLink)

        // Termini e Condizioni
        val termsOfServiceTextView = activity.findViewById<TextView>(R.id.terms_textview)
        termsOfServiceTextView.movementMethod = LinkMovementMethod.getInstance()
        val termsOfServiceLink = "<a href=\"https://www.app-developer.example/terms_of_service_app/\">Terms of Service</a>"
        termsOfServiceTextView.text = HtmlText.fromHtml(termsOfServiceLink)

        // Termini e Condizioni di Auto Rinnovo
        val autoRenewTextView = activity.findViewById<TextView>(R.id.autorenew_terms_textview)
        autoRenewTextView.movementMethod = LinkMovementMethod.getInstance()
        val autoRenewLink = "<a href=\"https://www.app-developer.example/autorenewal_terms_of_service/\">Auto-Renew Terms of Service</a>"
        autoRenewTextView.text = HtmlText.fromHtml(autoRenewLink)
    }

    /**
     * When logged in, turns the header into a current-plan view and hides the subscribe and
     * restore buttons, then calls onSubscribe with the first flag true only if isSubscribed
     * returns false. When not logged in, it calls onSubscribe with false. Both callbacks must be
     * non-null on the paths that use them.
     */
    fun showCurrentPlan(logged: Boolean) {
        if (logged) {
            val billingView = activity.findViewById<TopBillingView>(R.id.top_billing_view)
            billingView.setTitle(R.string.butils_piano_corrente)
            billingView.setDescription(R.string.butils_gestisci_piano_corrente_msg)
            activity.findViewById<View>(R.id.button_mantieni_annunci).visibility = View.GONE
            activity.findViewById<View>(R.id.button_ripristina_pro_key).visibility = View.GONE

            if (!isSubscribed!!.invoke()) {
                onSubscribe!!.invoke(true, activity, false)
            }
        } else {
            onSubscribe!!.invoke(false, activity, false)
        }
    }

    fun showErrorRes(@StringRes resIdError: Int) {
        showErrorText(activity.getString(resIdError))
    }

    /**
     * Maps the purchase error to a string resource through PurchaseErrorUtils and shows it the
     * same way as showErrorRes.
     */
    fun showError(error: PurchasesError)
        = showErrorRes(PurchaseErrorUtils.resIdMessageFromErrorCode(error))


    fun showErrorText(error: String) {
        ToastFactory.makeText(activity, error, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Does nothing here; open for subclasses to override.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { }

    companion object {
        /** Populate skuView with info taken from skuDetails, then add purchase button */
        fun bindSkuView(
            screen: BillingScreen, packagee: Package?, monthlyPackage: Package?,
            skuView: SkuView, info: PurchaserInfo
        ) {
            // A null package leaves the SkuView untouched, in whatever visibility and loading
            // state it already had.
            packagee?.let {
                // Compares priceAmountMicros of this package with that of the monthly package. Without a
                // monthly package the reference is 0, so isSale is false for non-negative values.
                val isSale = it.product.priceAmountMicros < (monthlyPackage?.product?.priceAmountMicros ?: 0L)
                skuView.setSale(isSale)
                skuView.setVisibility(View.VISIBLE)
                // Only three-month, annual and lifetime packages get a name; any other type sets
                // nomeSku to null.
                skuView.nomeSku = when (it.packageType) {
                    PackageType.THREE_MONTH -> screen.activity.getString(R.string.butils_mesi3)
                    PackageType.ANNUAL -> screen.activity.getString(R.string.butils_anno1)
                    PackageType.LIFETIME -> screen.activity.getString(R.string.butils_lifetime)
                    else -> null
                }
                // The original price comes from the monthly package and is set only on sale.
                skuView.prezzoOriginaleSku = if (isSale) monthlyPackage?.product?.price else null
                skuView.prezzoSku = it.product.price
                // Lifetime gets a fixed description. Other types get a per-month price, or null
                // for types outside the month table; e.g. ANNUAL maps to 12, so a yearly price is
                // split into twelve.
                skuView.descrizioneSku =
                    if (it.packageType == PackageType.LIFETIME) {
                        screen.activity.getString(R.string.butils_lifetime_descr)
                    } else {
                        val numberOfMonths = when(it.packageType) {
                            PackageType.MONTHLY -> 1
                            PackageType.TWO_MONTH -> 2
                            PackageType.THREE_MONTH -> 3
                            PackageType.SIX_MONTH -> 6
                            PackageType.ANNUAL -> 12
                            else -> null
                        }

                        // priceAmountMicros is passed to formatPrice as the micros amount, split over n
                        // months.
                        numberOfMonths?.let { n ->
                            screen.formatPrice(
                                it.product.priceAmountMicros,
                                n,
                                it.product.priceCurrencyCode
                            )
                        }
                    }

                // The tap is handled by a listener built from the screen, the package, the view
                // and the purchaser info.
                skuView.setOnClickListener(SkuClickListener(screen, it, skuView, info))
                // The package counts as owned when its product id is among the active
                // subscriptions or matches the productId of any non-subscription transaction; an
                // owned package is marked active and disabled.
                val active = info.activeSubscriptions.contains(it.product.sku) ||
                        info.nonSubscriptionTransactions.map { transaction ->
                            transaction.productId
                        }.contains(it.product.sku)
                skuView.isActive = active
                skuView.isEnabled = !active
                // Loading ends only after every field above is set.
                skuView.setLoading(false)
            }
        }
    }

}
