/*
 * Seek bar listener that only shows the sharpness caption and a value offset from 100. It applies
 * nothing and ignores touch start and stop.
 */
package app.listeners

import android.widget.SeekBar
import android.widget.TextView
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

// Label-only seek listener for sharpness, centred on a progress of 100.
internal class SharpnessSeekListener2(
    private val label: TextView,
    private val activity: ActivityCameraUsb) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        // Progress 100 displays 0 and 180 displays 80. Locale.ENGLISH fixes the digit format
        // regardless of the device locale.
        label.text = String.Companion.format(
            Locale.ENGLISH,
            "%s  %d",
            activity.getString(R.string.nitidezza),
            value - 100
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
