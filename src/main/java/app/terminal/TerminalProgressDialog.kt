/*
 * Creates the dialog but does not show it; callers reach the bar and the text views through the
 * public fields. The bar starts indeterminate, and max and percentageSymbol are only stored here.
 */
package app.terminal

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Dialog con la barra di avanzamento di un trasferimento, la percentuale e i byte trasferiti. Il
 * pulsante annulla richiama [listener].
 */
class TerminalProgressDialog(activity: Activity, title: String, listener: ButtonListener) {
    var max = 0
    val percentageSymbol = "%"
    /**
     * The horizontal style comes from the style attribute passed to the constructor.
     */
    val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { isIndeterminate = true }
    val percentageTextView = TextView(activity)
    val progressTextView = TextView(activity)
    val dialog: AlertDialog

    init {
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 0)
            addView(progress)
            addView(percentageTextView)
            addView(progressTextView)
        }
        // Back and outside taps cannot dismiss the dialog; only the cancel button closes it, after
        // calling the listener.
        dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(layout)
            .setCancelable(false)
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onClick() }
            .create()
    }
}
