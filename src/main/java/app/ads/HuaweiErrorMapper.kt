/*
 * Maps IAP error values to string resource ids and declares the two callback shapes the purchase
 * handlers use: one optional message, or a whole result map.
 */
package app.ads

import billing.IapError

import it.ettoregallina.raspcontroller.huawei.R

object HuaweiErrorMapper {

    @JvmStatic
    fun resIdMessageFromError(status: IapError?): Int {
        // A null status, or any error not listed here, falls back to the generic purchase-handling
        // message.
        return when (status) {
            IapError.NETWORK -> R.string.butils_network_error
            IapError.NOT_LOGIN -> R.string.butils_login_error
            IapError.AREA_NOT_SUPPORTED -> R.string.butils_area_non_disponibile
            IapError.ORDER_CANCELED -> R.string.butils_acquisto_annullato
            IapError.INVALID_TOKEN -> R.string.butils_validazione_acquisto_fallita
            IapError.PAY_FAILED -> R.string.butils_impossibile_completare_acquisto
            else -> R.string.butils_impossibile_gestire_acquisti
        }
    }

    interface MessageCallback {

        /**
         * PurchaseCheckHandler passes a null message to report that an active purchase was found.
         */
        fun onMessage(message: String?)
    }

    /**
     * Fornisce un risultato completo (al posto di un singolo messaggio).
     */
    interface ResultCallback {

        fun onResult(result: Map<String, String>)
    }
}
