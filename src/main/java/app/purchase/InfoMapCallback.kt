/*
 * Merges diagnostics from HuaweiErrorMapper into the AppData info map and hands the bundle on,
 * unless the checker is busy.
 */
package app.purchase

import app.ads.HuaweiErrorMapper

internal class InfoMapCallback(private val checker: PurchaseChecker, private val appData: info.AppData, private val callback: BundleListener) :
    HuaweiErrorMapper.ResultCallback {
    override fun onResult(diagnostics: Map<String, String>) {
        if (!checker.busy) {
            appData.infoMap.putAll(diagnostics)
            callback.onBundleReady(appData)
        }
    }
}
