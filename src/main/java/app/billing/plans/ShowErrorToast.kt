/*
 * Turns a purchases error into its localized message via PurchaseErrorUtils and passes that text
 * to the MessageCallback.
 */
package app.billing.plans

import android.content.Context
import com.revenuecat.purchases.PurchasesError

class ShowErrorToast(
    private val context: Context,
    private val callback: MessageCallback,
) : (PurchasesError) -> Unit {
    override fun invoke(error: PurchasesError) {
        val resId = PurchaseErrorUtils.resIdMessageFromErrorCode(error)
        callback.onMessage(context.getString(resId))
    }
}
