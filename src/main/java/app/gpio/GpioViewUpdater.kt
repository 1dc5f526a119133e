/*
 * Receives the result of a GPIO command: once the adapter is not destroyed, it hides the row's
 * spinner, then rebinds the returned pin's row or passes the errors to the adapter's
 * errorListener.
 */
package app.gpio

import android.view.View
import android.widget.ProgressBar
import app.purchase.MessageBase

class GpioViewUpdater(private val adapter: GpioAdapter,
                      private val progressBar: ProgressBar): GpioListCallback {
    override fun onGpiosRead(gpios: List<GpioPin>, errors: List<MessageBase>) {
        if (!adapter.destroyed) {
            progressBar.visibility = View.INVISIBLE
            if (errors.isEmpty()) {
                // With no errors, gpios holds the one pin.
                adapter.rebindPin(gpios[0])
            } else {
                adapter.errorListener.showErrors(errors)
            }
        }
    }

    override fun onProgress(progress: String) {}
}
