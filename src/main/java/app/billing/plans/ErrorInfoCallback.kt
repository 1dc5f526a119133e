/*
 * Records a purchases error's message in the map under a fixed key, then hands the map to the
 * sink.
 */
package app.billing.plans

import com.revenuecat.purchases.PurchasesError

class ErrorInfoCallback(
    private val map: LinkedHashMap<String, String>,
    private val sink: DiagnosticsSink,
) : (PurchasesError) -> Unit {
    override fun invoke(error: PurchasesError) {
        map["getPInfoWith()"] = error.message
        sink.onDiagnostics(map)
    }
}
