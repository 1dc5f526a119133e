package app.ads

import adloader.AdLoadCallback
import android.app.Activity
import billing.IapError
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult

/**
 * Prima risposta (abbonamenti): aggiunge gli acquisti alla lista, poi chiede i non consumabili
 * con [next]. La seconda risposta salva la lista e la passa a [handler].
 */
class OwnedPurchasesSuccessListener(
    private val purchases: MutableList<String>,
    private val activity: Activity,
    private val next: OwnedPurchasesReq,
    private val cacheManager: CacheManager,
    private val handler: (List<*>?, IapError?) -> Unit
) : OnSuccessListener<OwnedPurchasesResult> {

    constructor(
        purchases: MutableList<String>,
        activity: Activity,
        next: OwnedPurchasesReq,
        handler: (List<*>?, IapError?) -> Unit
    ) : this(purchases, activity, next, CacheManager(activity), handler)

    override fun onSuccess(result: OwnedPurchasesResult?) {
        result?.inAppPurchaseDataList?.let { purchases.addAll(it) }
        val task = Iap.getIapClient(activity).obtainOwnedPurchases(next)
        task.addOnSuccessListener(AdLoadCallback(purchases, cacheManager, handler))
        task.addOnFailureListener(OwnedPurchasesFailureListener(handler, 1))
    }
}
