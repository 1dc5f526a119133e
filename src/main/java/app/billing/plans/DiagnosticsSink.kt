/*
 * Single-method receiver for a finished key-value diagnostics map.
 */
package app.billing.plans

fun interface DiagnosticsSink {
    fun onDiagnostics(map: Map<String, String>)
}
