package billing

import com.huawei.hms.support.api.client.Status

/**
 * Errore di una richiesta HMS IAP. status è la Status della IapApiException, se presente.
 */
enum class IapError {
    NETWORK, NOT_LOGIN, AREA_NOT_SUPPORTED, ORDER_CANCELED, INVALID_TOKEN, PAY_FAILED, UNKNOWN;

    @JvmField
    var status: Status? = null
}
