// Stand-in for RevenueCat Purchases (com.revenuecat.purchases).
package com.revenuecat.purchases

class PurchasesError(val code: PurchasesErrorCode, val message: String) {
    override fun toString() = "$code: $message"
}

/**
 * The SDK defines many more codes, e.g. UnknownError.
 */
enum class PurchasesErrorCode {
    PurchaseCancelledError, NetworkError, InvalidReceiptError, PaymentPendingError, PurchaseNotAllowedError
}
