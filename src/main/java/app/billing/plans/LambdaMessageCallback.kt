/*
 * Adapts a plain lambda to StringCallback, passing each result through unchanged, null included.
 */
package app.billing.plans

// String? callback to function
class LambdaMessageCallback(
    private val function: (String?) -> Unit
) : StringCallback {
    override fun onResult(result: String?) {
        function(result)
    }
}
