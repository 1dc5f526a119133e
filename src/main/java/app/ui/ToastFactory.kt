/*
 * Two static overloads take either text or a string resource and pass it unchanged to
 * Toast.makeText.
 */
package app.ui

import android.content.Context
import android.widget.Toast

/**
 * Creates the app's toasts; the caller shows them.
 */
open class ToastFactory {
    companion object {
        @JvmStatic
        fun makeText(context: Context, text: CharSequence?, duration: Int): Toast = Toast.makeText(context, text, duration)

        @JvmStatic
        fun makeText(context: Context, textRes: Int, duration: Int): Toast = Toast.makeText(context, textRes, duration)
    }
}
