/*
 * DiagnosticsSink counterpart of InfoMapCallback: when the checker isn't busy, it copies
 * diagnostics into the AppData map and reports the bundle.
 */
package app.purchase

import app.billing.plans.DiagnosticsSink

internal class InfoMapListener(
    private val checker: PurchaseChecker,
    private val appData: info.AppData,
    private val callback: BundleListener
) : DiagnosticsSink {

    override fun onDiagnostics(diagnostics: Map<String, String>) {
        if (!checker.busy) {
            appData.infoMap.putAll(diagnostics)
            callback.onBundleReady(appData)
        }
    }
}
