package app.billing.plans

import android.view.View
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.purchasePackageWith
import it.Bratatix.butils.SkuView

/**
 * Tap on a plan: disables the view, shows its spinner and starts the purchase. The result goes to
 * [PurchaseErrorHandler] or [EntitlementCheck].
 */
class SkuClickListener(
    private val screen: BillingScreen,
    private val packagee: Package,
    private val skuView: SkuView,
    private val info: PurchaserInfo
) : View.OnClickListener {
    override fun onClick(v: View?) {
        skuView.isEnabled = false
        skuView.setLoading(true)
        val wasSubscribed = info.activeSubscriptions.isNotEmpty()
        Purchases.sharedInstance.purchasePackageWith(
            screen.activity, packagee,
            PurchaseErrorHandler(skuView, screen),
            EntitlementCheck(screen, wasSubscribed, skuView)
        )
    }
}
