package app.gpio

import android.view.View
import android.widget.ProgressBar

/**
 * Inverte la direzione del GPIO (in/out) e aggiorna la riga con lo stato riletto.
 */
class DirectionClickListener(private val directionProgress: ProgressBar,
                             private val adapter: GpioAdapter,
                             private val gpio: GpioPin) : View.OnClickListener {

    override fun onClick(v: View) {
        directionProgress.visibility = View.VISIBLE
        val task = GpioCommandTask(v.context, adapter.sshManager, gpio,
            GpioViewUpdater(adapter, directionProgress),
            GpioCommandTask.MODE_UPDATE_GPIO_STATUS)
        adapter.tasks += task
        task.execute()
    }
}
