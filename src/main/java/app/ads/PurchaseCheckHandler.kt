/*
 * Checks the owned-purchases result and reports through MessageCallback whether an active purchase
 * exists. An error maps to a localized message. Otherwise the raw list is cached, each entry is
 * parsed as purchase JSON, and a null message means at least one active purchase was found.
 */
package app.ads

import billing.IapError

import android.app.Activity
import app.ads.HuaweiErrorMapper.MessageCallback
import app.ads.HuaweiErrorMapper.resIdMessageFromError
import com.huawei.hms.iap.entity.InAppPurchaseData
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONException

/**
 * Callback per la verifica degli acquisti attivi.
 */
internal class PurchaseCheckHandler(
    private val activity: Activity,
    private val listener: MessageCallback
) : (List<*>?, IapError?) -> Unit {
    override fun invoke(owned: List<*>?, status: IapError?) {
        if (status != null) {
            val message = activity.getString(resIdMessageFromError(status))
            listener.onMessage(message)
        } else {
            // The raw list is cached before parsing, so entries that later fail to parse are still
            // saved; a null list is saved as empty.
            CacheManager(activity).savePurchases(owned ?: emptyList<Any>())
            // Entries that are not valid JSON are dropped instead of failing the whole check.
            val list = owned?.mapNotNull { json ->
                try {
                    InAppPurchaseData(json as String)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }
            // kind 2 = abbonamento, kind 1 = non consumabile; purchaseState 0 = acquistato
            val hasActivePurchase = list?.filter { inPurchase: InAppPurchaseData ->
                inPurchase.getKind() == 2 && inPurchase.isSubValid()
                        || inPurchase.getKind() == 1 && inPurchase.getPurchaseState() == 0
            }
            // Covers a null owned list as well as a list with no matching purchase.
            if (hasActivePurchase.isNullOrEmpty()) {
                listener.onMessage(activity.getString(R.string.butils_impossibile_verificare_acquisti))
            } else {
                listener.onMessage(null)
            }
        }
    }
}
