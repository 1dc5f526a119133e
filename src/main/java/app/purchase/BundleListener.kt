/*
 * Callback that receives a finished AppData bundle; the adapter forwards it to a plain Kotlin
 * function.
 */
package app.purchase

interface BundleListener {
    fun onBundleReady(infoData: info.AppData)
}

class BundleCallbackAdapter(
    private val callback: Function1<info.AppData, Unit>
) : BundleListener {

    override fun onBundleReady(info: info.AppData) {
        callback(info)
    }
}
