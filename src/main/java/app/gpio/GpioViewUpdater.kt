package app.gpio

import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ToggleButton
import app.purchase.MessageBase

class GpioViewUpdater(private val adapter: GpioAdapter,
                      private val progressBar: ProgressBar,
                      private val rowView: View,
                      private val onoffButton: ToggleButton,
                      private val valueProgressBar: ProgressBar,
                      private val impulsiveButton: ImageButton): GpioListCallback {
    /**
     * Views are left alone once the adapter is destroyed. The spinner is hidden whether or not the
     * read failed.
     */
    override fun onGpiosRead(gpios: List<GpioPin>, errors: List<MessageBase>) {
        if (!adapter.destroyed) {
            progressBar.visibility = View.INVISIBLE
            if (errors.isEmpty()) {
                // The pin's row is rebound at its current position, as the views given here may
                // show another pin by now. With no errors, gpios holds the one pin.
                if (gpios[0] in adapter.items)
                    adapter.notifyItemChanged(adapter.items.indexOf(gpios[0]), "position")
            } else {
                adapter.errorListener.showErrors(errors)
            }
        }
    }

    override fun onProgress(progress: String) {}
}
