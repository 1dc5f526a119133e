package app.ads

import it.ettoregallina.raspcontroller.huawei.R

object HuaweiErrorMapper {

    @JvmStatic
    fun resIdMessageFromError(status: PasswordManager?): Int {
        return when (status) {
            PasswordManager.NETWORK -> R.string.butils_network_error
            PasswordManager.NOT_LOGIN -> R.string.butils_login_error
            PasswordManager.AREA_NOT_SUPPORTED -> R.string.butils_area_non_disponibile
            PasswordManager.ORDER_CANCELED -> R.string.butils_acquisto_annullato
            PasswordManager.INVALID_TOKEN -> R.string.butils_validazione_acquisto_fallita
            PasswordManager.PAY_FAILED -> R.string.butils_impossibile_completare_acquisto
            else -> R.string.butils_impossibile_gestire_acquisti
        }
    }

    interface MessageCallback {

        fun onMessage(message: String?)
    }

    /**
     * Fornisce un risultato completo (al posto di un singolo messaggio).
     */
    interface ResultCallback {

        fun onResult(result: Map<String, String>)
    }
}
