package app.gpio

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ToggleButton

/**
 * Inverte la direzione del GPIO (in/out) e aggiorna la riga con lo stato riletto.
 */
class DirectionClickListener(private val directionProgress: ProgressBar,
                             private val directionButton: Button,
                             private val adapter: GpioAdapter,
                             private val gpio: GpioPin,
                             private val onoffButton: ToggleButton,
                             private val valueProgress: ProgressBar,
                             private val impulseButton: ImageButton) : View.OnClickListener {

    override fun onClick(v: View) {
        directionProgress.visibility = View.VISIBLE
        val task = GpioCommandTask(v.context, adapter.sshManager, gpio,
            GpioViewUpdater(adapter, directionProgress, directionButton, onoffButton, valueProgress, impulseButton),
            GpioCommandTask.MODE_UPDATE_GPIO_STATUS)
        adapter.tasks += task
        task.execute()
    }
}
