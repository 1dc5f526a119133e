/*
 * Adapts a lambda to StringCallback; each result, null included, goes straight through.
 */
package app.billing.plans

// String? callback to function
class LambdaStatusCallback(
    private val function: (String?) -> Unit
) : StringCallback {
    override fun onResult(result: String?) {
        function(result)
    }
}
