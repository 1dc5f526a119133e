/*
 * Reports one entitlement's status to a StringCallback: the error code's enum name on failure,
 * null when the entitlement is active, otherwise an empty string; an unknown id counts as
 * inactive.
 */
package app.billing.plans

import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener

class EntitlementStatusCodeListener(
    private val entitlementId: String,
    private val callback: StringCallback,
) : ReceivePurchaserInfoListener {

    override fun onError(error: PurchasesError) {
        callback.onResult(error.code.name)
    }

    override fun onReceived(purchaserInfo: PurchaserInfo) {
        val message = if (purchaserInfo.entitlements[entitlementId]?.isActive == true) {
            null
        } else {
            ""
        }
        callback.onResult(message)
    }
}
