/*
 * On a failed purchase, re-enables the SkuView, clears its loading state and toasts a message for
 * the error; userCancelled is not read, so a cancellation takes the same path.
 */
package app.billing.plans

import com.revenuecat.purchases.PurchasesError
import it.Bratatix.butils.SkuView

class PurchaseErrorHandler(
    private val skuView: SkuView,
    private val screen: BillingScreen
) : Function2<PurchasesError, Boolean, Unit> {
    override fun invoke(error: PurchasesError, userCancelled: Boolean) {
        skuView.isEnabled = true
        skuView.setLoading(false)
        screen.showError(error)
    }
}
