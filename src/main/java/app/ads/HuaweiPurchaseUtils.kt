package app.ads

/**
 * Utilità condivise per le operazioni sugli acquisti HMS.
 */
object HuaweiPurchaseUtils {

    var loggingEnabled: Boolean = false

    data class HuaweiPurchaseResult(
        @JvmField val error: PasswordManager?,
        @JvmField val isChangePlan: Boolean = false
    )
}
