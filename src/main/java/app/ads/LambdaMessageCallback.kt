package app.ads

import app.ads.HuaweiErrorMapper.MessageCallback

/**
 * [MessageCallback] che inoltra il messaggio a un lambda.
 */
internal class LambdaMessageCallback(
    private val callback: (String?) -> Unit
) : MessageCallback {
    override fun onMessage(message: String?) {
        callback.invoke(message)
    }
}
