/*
 * Reports one entitlement's status as a localized message: the text for the error code on failure,
 * null when the entitlement is active, and a fixed resource string otherwise.
 */
package app.billing.plans

import android.content.Context
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener
import it.ettoregallina.raspcontroller.huawei.R

class EntitlementStatusListener(
    private val entitlementId: String,
    private val context: Context,
    private val callback: StringCallback,
) : ReceivePurchaserInfoListener {

    override fun onError(error: PurchasesError) {
        // Codes not listed in PurchaseErrorUtils fall back to a generic message resource.
        val msgId = PurchaseErrorUtils.resIdMessageFromErrorCode(error)
        val msg = context.getString(msgId)
        callback.onResult(msg)
    }

    override fun onReceived(purchaserInfo: PurchaserInfo) {
        // Absent ids count as inactive.
        val message = if (purchaserInfo.entitlements[entitlementId]?.isActive == true) {
            null
        } else {
            context.getString(R.string.butils_impossibile_verificare_acquisti)
        }
        callback.onResult(message)
    }
}
