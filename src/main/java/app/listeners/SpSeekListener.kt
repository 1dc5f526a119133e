package app.listeners

import android.widget.SeekBar
import android.widget.TextView

/** Mirrors the SeekBar value, offset by 5, into an sp label. */
class SpSeekListener(maxProgress: Int, val output: TextView) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Shows the progress plus 5, so progress 0 reads "5 sp". maxProgress is not used.
        output.text = String.format("%s sp", (5 + progress).toString())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        //Non è utilizzato
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        //Non è utilizzato
    }
}
