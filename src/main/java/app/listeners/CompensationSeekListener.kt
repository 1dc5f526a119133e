package app.listeners

import android.widget.SeekBar
import android.widget.TextView
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

/** Shows the exposure compensation slider value in a label, offset by -10. */
class CompensationSeekListener(
    val output: TextView,
    val activity: ActivityCameraPiModule,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Locale.ENGLISH keeps the digits ASCII. Progress 0 shows -10, 10 shows 0, and 15 shows 5.
        output.text = String.format(
            Locale.ENGLISH, "%s  %d",
            activity.getString(R.string.compensazione),
            progress - 10
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        //Non viene utilizzato
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        //Non viene utilizzato
    }

}
