package dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Small helpers for the app's dialogs.
 */
object DialogUtils {

    /** Adds the negative button to the builder and shows the dialog. */
    @JvmStatic
    fun showWithNegativeButton(builder: AlertDialog.Builder, textRes: Int, listener: DialogInterface.OnClickListener?): AlertDialog {
        builder.setNegativeButton(textRes, listener)
        return builder.show()
    }

    /** Shows a message with an optional title and an OK button. */
    @JvmStatic
    fun showDialog(context: Context, titleRes: Int?, message: String?): AlertDialog {
        val builder = AlertDialog.Builder(context)
        if (titleRes != null) builder.setTitle(titleRes)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.ok, null)
        return builder.show()
    }

    /** A field label as it goes in a message: without the trailing colon and spaces. */
    @JvmStatic
    fun formatValue(label: String): String = label.trim().trimEnd(':').trim()
}
