/*
 * Builds a readable plan description from purchaser info and delivers it to a MessageCallback.
 * With no subscriptions and no one-off purchases it answers the butils_piano_free string at once.
 * Otherwise it fetches offerings so product ids can be swapped for product titles. If that fetch
 * fails it falls back to the raw ids, and the answer arrives asynchronously.
 */
package app.billing.plans

import android.content.Context
import android.content.res.Configuration
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

class PlanStatusCallback(
    private val callback: MessageCallback,
    private val context: Context,
) : (PurchaserInfo) -> Unit {
    override fun invoke(purchaserInfo: PurchaserInfo) {
        val activeSubscriptions: Set<String> = purchaserInfo.activeSubscriptions
        val nonSubscriptions = purchaserInfo.nonSubscriptionTransactions

        if (activeSubscriptions.isEmpty() && nonSubscriptions.isEmpty()) {
            val planTxt = context.getString(R.string.butils_piano_free)
            callback.onMessage(planTxt)
            return
        }

        Purchases.sharedInstance.getOfferingsWith(
            { callback.onMessage(StringBuilder().apply {
                if (activeSubscriptions.isNotEmpty()) {
                    val subs = activeSubscriptions.joinToString(",\n")
                    append(subs)
                }
                if (nonSubscriptions.isNotEmpty()) {
                    append("\n")
                    val nonSubsList = nonSubscriptions.map { it.productId }
                    val iap = nonSubsList.joinToString(",\n")
                    append(iap)
                }
            }.toString().trim()) },
            { offerings ->
                val allSkuDetails = offerings.all.values
                    .flatMap { it.availablePackages }
                    .map { it.product }

                // Subscriptions come first, then one-off purchases; a product present in both is
                // listed twice.
                val plans = activeSubscriptions.toMutableList().apply {
                    addAll(nonSubscriptions.map { it.productId })
                }

                val cleanedPlans = plans.map { planProductId ->
                    // replaces the product id with the name
                    val product = allSkuDetails
                        .firstOrNull { it.sku == planProductId }
                    // Ids with no matching product in any offering keep the raw id as their name.
                    val planName = product?.title ?: planProductId

                    // split the name from the application title
                    val englishLocale = Configuration(context.resources.configuration).apply {
                        setLocale(Locale.ENGLISH)
                    }
                    // The English context is rebuilt for each plan so that the English app name
                    // can be stripped alongside the localized one.
                    val englishContext = context.createConfigurationContext(englishLocale)
                    val appName = englishContext.resources.getString(R.string.app_name)
                    // Example: a title Pro (Foo) with app name Foo becomes Pro.
                    planName
                        .replace("($appName)", "")
                        .replace("(${context.getString(R.string.app_name)})", "")
                        .trim()
                        .let {
                            // Example: an unmatched id rc_promo_pro_yearly becomes RC
                            // Promo_pro_yearly, then RC Promo yearly.
                            if (it.contains("rc_promo")) {
                                it
                                    .replace("rc_promo", "RC Promo")
                                    .replace("_pro_", " ")
                            } else it
                        }
                }

                // add trial period details if the user is in a trial period
                // search for a entitlement that is in a trial period
                val isInTrialPeriod = purchaserInfo.entitlements.active.values.any {
                    // Any active entitlement in a trial period appends the butils_trial label in
                    // brackets on its own line.
                    it.periodType == PeriodType.TRIAL
                }

                // main string
                val cleanPlans = cleanedPlans.joinToString(",\n")

                val statusTxt = if (isInTrialPeriod)
                    "${cleanPlans}\n[${context.getString(R.string.butils_trial)}]"
                else cleanPlans

                callback.onMessage(statusTxt)
            }
        )
    }
}
