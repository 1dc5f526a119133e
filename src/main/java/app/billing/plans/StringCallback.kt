/*
 * A single-method callback that delivers a string result, which may be null.
 */
package app.billing.plans

interface StringCallback {
    fun onResult(result: String?)
}
