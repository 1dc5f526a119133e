package app.gpio

import android.view.View
import android.widget.Button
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
                // With no errors, gpios must hold at least one pin, and rowView must be a Button,
                // or these calls throw.
                adapter.bindDirectionButton(
                    rowView as Button,
                    progressBar,
                    onoffButton,
                    valueProgressBar,
                    impulsiveButton,
                    gpios[0])

                adapter.bindOnOffButton(
                    onoffButton,
                    valueProgressBar,
                    gpios[0])

                adapter.bindImpulseButton(
                    impulsiveButton,
                    valueProgressBar,
                    gpios[0])
            } else {
                adapter.errorListener.showErrors(errors)
            }
        }
    }

    override fun onProgress(progress: String) {}
}
