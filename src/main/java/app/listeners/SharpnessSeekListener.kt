package app.listeners

import android.widget.SeekBar
import android.widget.TextView
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

/** Shows the sharpness slider value in a label, offset by -100. */
class SharpnessSeekListener(
    val output: TextView,
    val activity: ActivityCameraPiModule,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Locale.ENGLISH keeps the digits ASCII on every device. Progress 0 shows -100 and 100
        // shows 0.
        output.text = String.format(
            Locale.ENGLISH, "%s  %d",
            activity.getString(R.string.nitidezza),
            progress - 100
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        //Non viene utilizzato
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        //Non viene utilizzato
    }

}
