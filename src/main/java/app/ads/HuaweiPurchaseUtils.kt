package app.ads

import billing.IapError

/**
 * Utilità condivise per le operazioni sugli acquisti HMS.
 */
object HuaweiPurchaseUtils {

    var loggingEnabled: Boolean = false

    data class HuaweiPurchaseResult(
        @JvmField val error: IapError?,
        @JvmField val isChangePlan: Boolean = false
    )
}
