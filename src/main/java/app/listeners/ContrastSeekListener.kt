/*
 * Keeps a label in step with the contrast SeekBar, writing the label text followed by progress
 * minus 100.
 */
package app.listeners

import android.widget.SeekBar
import android.widget.TextView
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

/** Shows the contrast slider value in a label, offset by -100. */
class ContrastSeekListener(
    val output: TextView,
    val activity: ActivityCameraPiModule,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Locale.ENGLISH keeps the digits in ASCII. For example, progress 0 shows -100 and
        // progress 100 shows 0.
        output.text = String.format(
            Locale.ENGLISH, "%s  %d",
            activity.getString(R.string.contrasto),
            progress - 100
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

}
