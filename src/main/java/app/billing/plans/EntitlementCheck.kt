/*
 * Handles the result of a purchase by checking the purchaser info for an active entitlement keyed
 * by the screen's sku. If it is active, control passes to onSubscribe with wasSubscribed as the
 * reactivate flag. Otherwise the SkuView is re-enabled, its loading state cleared and an error
 * toast shown.
 */
package app.billing.plans

import com.android.billingclient.api.Purchase
import com.revenuecat.purchases.PurchaserInfo
import it.Bratatix.butils.SkuView
import it.ettoregallina.raspcontroller.huawei.R

class EntitlementCheck(
    private val screen: BillingScreen,
    private val wasSubscribed: Boolean,
    private val skuView: SkuView,
) : Function2<Purchase?, PurchaserInfo, Unit> {
    override fun invoke(purchase: Purchase?, info: PurchaserInfo) {
        if (info.entitlements[screen.sku ?: ""]?.isActive == true) {
            screen.onSubscribe!!.invoke(true, screen.activity, wasSubscribed)
        } else {
            skuView.isEnabled = true
            skuView.setLoading(false)
            screen.showErrorRes(R.string.butils_impossibile_verificare_acquisti)
        }
    }
}
