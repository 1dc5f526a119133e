/*
 * Seek bar listener that only relabels with the saturation caption and the progress minus 100.
 * Touch callbacks are no-ops.
 */
package app.listeners

import android.widget.SeekBar
import android.widget.TextView
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

internal class SaturationSeekListener2(
    private val label: TextView,
    private val activity: ActivityCameraUsb) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        // For example, progress 100 reads 0 and 30 reads -70, in ASCII digits through
        // Locale.ENGLISH.
        label.text = String.Companion.format(
            Locale.ENGLISH,
            "%s  %d",
            activity.getString(R.string.saturazione),
            value - 100
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
