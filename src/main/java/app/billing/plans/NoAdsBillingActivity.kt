/*
 * Loads and shows the purchase options for the no-ads screen in two chained steps: purchaser info
 * first, then offerings only if they are still needed. If either step fails, the error is shown
 * and the activity closes. Purchaser info decides the current-plan display and whether a one-off
 * product is already owned, in which case the screen closes without loading products. Offerings
 * fill three SkuViews, each bound with the package from the chosen offering and its counterpart
 * from the standard offering.
 */
package app.billing.plans

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.getPurchaserInfoWith
import it.Bratatix.butils.SkuView
import it.Bratatix.butils.TopBillingView
import it.ettoregallina.raspcontroller.huawei.R

class NoAdsBillingActivity(
    activity: AppCompatActivity,
    sku: String,
    isSubscribed: () -> Boolean,
    onSubscribe: (Boolean, Activity?, Boolean) -> Unit,
    onRestore: () -> Unit,
) : BillingScreen(activity, sku, isSubscribed, onSubscribe, onRestore) {

    override fun loadPurchases() {
        Purchases.sharedInstance.getPurchaserInfoWith(
            { error ->
                showError(error)
                activity.finish()
            },
            { purchaserInfo ->
                val isSubscribed = purchaserInfo.activeSubscriptions.isNotEmpty() ||
                        purchaserInfo.nonSubscriptionTransactions.isNotEmpty()
                // Either an active subscription or any one-off purchase counts as subscribed; e.g.
                // one active subscription and no one-off purchases gives true, and offerings still
                // load below.
                showCurrentPlan(isSubscribed)

                if (purchaserInfo.nonSubscriptionTransactions.isNotEmpty()) {
                    // a non-subscription purchase is owned, don't show the SKUs anymore
                    activity.finish()
                } else {
                    // Offerings are requested only inside the purchaser-info success path, so the
                    // captured purchaserInfo is available to each bindSkuView call.
                    Purchases.sharedInstance.getOfferingsWith(
                        { error ->
                            showError(error)
                            activity.finish()
                        },
                        { offerings ->
                            activity.findViewById<TopBillingView>(R.id.top_billing_view).setLoaded(true)
                            activity.findViewById<View>(R.id.progress_layout).visibility = View.GONE

                            // show the sale offering or the current offering
                            val currentOffering = if (isSaleMode) offerings["sale"]
                            else offerings.current
                            // If the "sale" or "standard" offering is missing, the matching
                            // packages below become null and are still passed to bindSkuView.
                            val standardOffering = offerings["standard"]

                            // sku
                            val trimestrale = currentOffering?.threeMonth
                            val trimestraleStandard = standardOffering?.threeMonth
                            bindSkuView(this, trimestrale, trimestraleStandard,
                                activity.findViewById<SkuView>(R.id.sku_trimestrale_view),
                                purchaserInfo)

                            val annuale = currentOffering?.annual
                            val annualeStandard = standardOffering?.annual
                            bindSkuView(this, annuale, annualeStandard,
                                activity.findViewById<SkuView>(R.id.sku_annuale_view), purchaserInfo)

                            val lifetime = currentOffering?.lifetime
                            val lifetimeStandard = standardOffering?.lifetime
                            bindSkuView(this, lifetime, lifetimeStandard,
                                activity.findViewById<SkuView>(R.id.sku_lifetime_view), purchaserInfo)
                        }
                    )
                }
            }
        )
    }

    // uses the no-ads billing layout
    override fun setupBilling() = setupLayout(R.layout.activity_billing_no_ads)
}
