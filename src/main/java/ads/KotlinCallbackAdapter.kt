/*
 * Lets a Kotlin lambda act as an InterstitialCallback by forwarding each result.
 */
package ads

class KotlinCallbackAdapter(private val callback: (Boolean) -> Unit) : InterstitialManager.InterstitialCallback {
    override fun onResult(loaded: Boolean) {
        callback(loaded)
    }
}
