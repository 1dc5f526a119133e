/*
 * Maps purchases error codes to string resources and adds a list-formatting helper for diagnostics
 * maps.
 */
package app.billing.plans

import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import it.ettoregallina.raspcontroller.huawei.R

object PurchaseErrorUtils {
    /**
     * A null error, or any code not listed, falls back to the generic resource.
     */
    fun resIdMessageFromErrorCode(error: PurchasesError?): Int = when (error?.code) {
        PurchasesErrorCode.PurchaseCancelledError -> R.string.butils_acquisto_annullato
        PurchasesErrorCode.NetworkError -> R.string.butils_network_error
        PurchasesErrorCode.InvalidReceiptError -> R.string.butils_validazione_acquisto_fallita
        PurchasesErrorCode.PaymentPendingError -> R.string.butils_acquisto_in_attesa
        PurchasesErrorCode.PurchaseNotAllowedError -> R.string.butils_dispositivo_non_supporta_acquisti
        else -> R.string.butils_impossibile_gestire_acquisti
    }

    fun LinkedHashMap<String, String>.putJoinedList(key: String, collection: Collection<*>) {
        // Example: listOf("a", "b") is stored as [a, b]; an empty collection gives [].
        this[key] = collection.joinToString(", ", "[", "]")
    }
}
