package app.gpio

import android.widget.CompoundButton
import android.widget.ProgressBar

/**
 * Invia il cambio di valore del GPIO quando l'utente preme il toggle.
 */
class OnOffCheckListener(private val adapter: GpioAdapter,
                         private val valueProgress: ProgressBar,
                         private val gpio: GpioPin) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        adapter.startGpioLoad(button, valueProgress, gpio)
    }
}
