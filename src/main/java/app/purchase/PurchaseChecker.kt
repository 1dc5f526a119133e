/*
 * Gathers settings and environment details into an AppData bundle and delivers it through a
 * callback after an asynchronous store query. checkPurchases resolves two package keys through the
 * native library and fills AppData from the activity and preferences. It then starts a Huawei IAP
 * owned-purchase query whose handlers pass results to InfoMapCallback. The busy flag is shared
 * with InfoMapCallback and InfoMapListener: while it is true they drop results. checkPurchases
 * sets it to false before starting.
 */
package app.purchase

import android.content.Context
import android.preference.PreferenceManager
import app.ads.HistoryResultHandler
import app.ads.OwnedPurchasesFailureListener
import app.ads.OwnedPurchasesSuccessListener
import app.billing.plans.ErrorInfoCallback
import app.billing.plans.PurchaserInfoReport
import app.listeners.PurchaseRequestsKt.createOwnedPurchasesReq
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.iap.Iap
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getPurchaserInfoWith
import it.Bratatix.androidutilsx.jni.AndroidUtilsNativeLib
import it.Bratatix.raspcontroller.activity.BaseActivity
import it.ettoregallina.raspcontroller.huawei.R

class PurchaseChecker(private val activity: BaseActivity) {
    /**
     * Read by InfoMapCallback and InfoMapListener when a result arrives, not while the bundle is
     * being built.
     */
    var busy: Boolean

    init {
        busy = false
    }

    fun checkPurchases(
        callback: Function1<info.AppData, Unit>
    ) {
        val adapter = BundleCallbackAdapter(callback)
        busy = false
        val context: Context = activity
        val list: MutableList<String> = ArrayList<String>()
        var i = 0
        // The loop body runs exactly twice. With i 0, i2 is 1 and only the first key is resolved.
        // With i 1, i2 is 2, so the second key is added, the bundle is built and a branch returns
        // or throws.
        do {
            val i2 = i + 1
            // A null native result is stored as the text "null", so resolvedKeys always ends up
            // with two entries.
            list.add(
                AndroidUtilsNativeLib.dejcr6FromJNI(
                    activity,
                    arrayOf(context.getString(R.string.pkg_rk), context.getString(R.string.pkg_rk_h))[i]
                ) ?: "null")
            if (i2 > 1) {
                val data = info.AppData()
                data.featureEnabled = activity.isFeatureEnabled()
                data.packageKeys = arrayOf(context.getString(R.string.pkg_rk), context.getString(R.string.pkg_rk_h))
                val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                val vf = preferences.getInt("vf", 0)
                // Stores the parity: vf 3 gives false. A missing vf reads as 0, which counts as
                // even.
                data.vfEven = vf % 2 == 0
                data.vf = vf
                data.vfk = preferences.getInt("vfk", 0)
                data.ready = true
                data.flavor = "huawei"
                data.nativeCode = AndroidUtilsNativeLib.j74fijFromJNI(activity)
                data.resolvedKeys = list.toTypedArray()
                // This comparison is constant and true, so hmsAvailable is set to whether the
                // availability check returns 0.
                if ("huawei" == "huawei") { // Huawei
                    data.hmsAvailable = HuaweiApiAvailability.getInstance()
                        .isHuaweiMobileServicesAvailable(activity) == 0
                }
                data.infoMap = LinkedHashMap()
                // Records the current ProManager type code as text, for example "7954".
                data.infoMap["Lic type"] = ProManager.getInstance(activity).settingsType.toString()
                // The strings differ, so the RevenueCat branch is skipped and the Huawei branch
                // below runs.
                if ("huawei" == "google") {
                    val infoMapListener =
                        InfoMapListener(this, data, adapter)
                    val diagnosticsMap = LinkedHashMap<String, String>()
                    diagnosticsMap["#####"] = "#####"
                    Purchases.sharedInstance.getPurchaserInfoWith(
                        ErrorInfoCallback(diagnosticsMap, infoMapListener),
                        PurchaserInfoReport(diagnosticsMap, infoMapListener)
                    )
                    return
                } else if ("huawei" == "huawei") {
                    val infoMapCallback = InfoMapCallback(this, data, adapter)
                    val infoMapMap = LinkedHashMap<String, String>()
                    infoMapMap["#####"] = "#####"
                    // The handler gets the seeded map and InfoMapCallback, which delivers the
                    // bundle to the adapter once results arrive.
                    val resultHandler = HistoryResultHandler(infoMapMap, activity, infoMapCallback)
                    // Only the first request is sent here; the second is handed to the success
                    // listener.
                    val req1 = createOwnedPurchasesReq(2)
                    val req2 = createOwnedPurchasesReq(1)
                    val types = ArrayList<String>()
                    val iapClient = Iap.getIapClient(activity)
                    // The task is asynchronous: checkPurchases returns before either listener
                    // fires, so the bundle is delivered later, outside this call.
                    val task = iapClient.obtainOwnedPurchaseRecord(req1)
                    task.addOnSuccessListener(
                        OwnedPurchasesSuccessListener(types, activity, req2, resultHandler)
                    )
                    task.addOnFailureListener(
                        OwnedPurchasesFailureListener(resultHandler, 1)
                    )
                    return
                } else throw IllegalArgumentException("Flavor non valido")
            }
            i = i2
        } while (true)
    }

}
