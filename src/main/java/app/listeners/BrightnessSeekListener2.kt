/*
 * Seek bar listener that only rewrites a label with the brightness caption and the raw progress.
 * Touch start and stop do nothing, so this listener applies nothing to the camera.
 */
package app.listeners

import android.widget.SeekBar
import android.widget.TextView
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

// Label-only seek listener for brightness.
internal class BrightnessSeekListener2(
    private val label: TextView, private val activity: ActivityCameraUsb) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale. Progress 40 shows as the
        // caption, two spaces, then 40.
        label.text = String.Companion.format(
            Locale.ENGLISH,
            "%s  %d",
            activity.getString(R.string.luminosita),
            value
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
