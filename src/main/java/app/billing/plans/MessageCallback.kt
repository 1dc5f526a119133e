/*
 * Receiver for non-null text results such as plan or error messages.
 */
package app.billing.plans

interface MessageCallback {
    fun onMessage(message: String)
}
