package app.ads

import android.util.Log
import billing.IapError
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hms.iap.IapApiException

/**
 * Traduce l'errore di una richiesta IAP in [IapError] (60005 rete, 60050 login, 60054 area non
 * supportata) e lo passa a [handler]. request indica quale richiesta è fallita (0 abbonamenti,
 * 1 non consumabili).
 */
class OwnedPurchasesFailureListener(
    private val handler: (List<*>?, IapError?) -> Unit,
    private val request: Int
) : OnFailureListener {

    override fun onFailure(e: Exception?) {
        Log.w("OwnedPurchases", "Request $request failed: $e")
        val error = if (e is IapApiException) {
            when (e.statusCode) {
                60005 -> IapError.NETWORK
                60050 -> IapError.NOT_LOGIN
                60054 -> IapError.AREA_NOT_SUPPORTED
                else -> IapError.UNKNOWN
            }.also { it.status = e.status }
        } else IapError.UNKNOWN
        handler(null, error)
    }
}
