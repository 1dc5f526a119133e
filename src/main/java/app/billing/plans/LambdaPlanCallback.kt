package app.billing.plans

// String callback to function
class LambdaPlanCallback(private val function: (String) -> Unit): MessageCallback {
    /**
     * Passes each message unchanged to the wrapped function.
     */
    override fun onMessage(message: String) =
        function(message)
}
