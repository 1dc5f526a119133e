/*
 * Seek bar listener that only updates a label with the contrast caption and the progress shifted
 * by 100. Touch start and stop are no-ops.
 */
package app.listeners

import android.widget.SeekBar
import android.widget.TextView
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

// Label-only seek listener, mapped around a neutral 100.
internal class ContrastSeekListener2(
    private val label: TextView, private val activity: ActivityCameraUsb) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        // Progress 100 shows 0, 150 shows 50 and 0 shows -100, always in ASCII digits through
        // Locale.ENGLISH.
        label.text = String.Companion.format(
            Locale.ENGLISH,
            "%s  %d",
            activity.getString(R.string.contrasto),
            value - 100
        )
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
