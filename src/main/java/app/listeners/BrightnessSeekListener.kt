package app.listeners

import android.widget.SeekBar
import android.widget.TextView
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

/** Shows the brightness slider value in a label as it is. */
class BrightnessSeekListener(
    val output: TextView,
    val activity: ActivityCameraPiModule,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Locale.ENGLISH keeps the digits ASCII. The value is not shifted, so progress 50 shows
        // 50.
        output.text = String.format(
            Locale.ENGLISH, "%s  %d",
            activity.getString(R.string.luminosita),
            progress
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        //Non viene utilizzato
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        //Non viene utilizzato
    }

}
