/*
 * The constructor builds, but does not show, an AlertDialog holding a spinner and the message. The
 * companion create builds it and shows it. The Listener overload of show wraps the listener, so it
 * receives the LoadingDialog itself.
 */
package app.terminal

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Dialog di attesa con una rotella e un messaggio. Il pulsante di annullamento (se presente) non chiude il dialog.
 */
class LoadingDialog(context: Context, message: String, cancelable: Boolean, private val onCancel: (() -> Unit)?) {
    val messageView = TextView(context).apply { text = message; setPadding(40, 0, 0, 0) }
    val textView get() = messageView
    val dialog: AlertDialog

    fun interface Listener {
        fun onResult(dialog: LoadingDialog)
    }

    fun interface ClickHandler : Listener

    init {
        val layout = LinearLayout(context).apply {
            setPadding(60, 50, 60, 50)
            addView(ProgressBar(context))
            addView(messageView)
        }
        // The cancel button is added only when an onCancel is given, and it starts with a null
        // click handler.
        dialog = AlertDialog.Builder(context).setView(layout).setCancelable(cancelable).apply {
            if (onCancel != null) setPositiveButton(android.R.string.cancel, null)
        }.create()
        // The button's listener is replaced once the dialog is shown, so pressing it no longer
        // dismisses the dialog; only onCancel runs, and closing is left to it.
        dialog.setOnShowListener { dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { onCancel?.invoke() } }
    }

    val isShowing get() = dialog.isShowing

    fun dismiss() = dialog.dismiss()

    companion object {
        fun create(context: Context, message: String, cancelable: Boolean, onCancel: (() -> Unit)?) =
            LoadingDialog(context, message, cancelable, onCancel).also { it.dialog.show() }

        fun show(activity: Activity, message: String, cancelable: Boolean, listener: Listener?): LoadingDialog {
            var loading: LoadingDialog? = null
            // The lambda reads loading only when the button is pressed, after create has returned
            // and the variable has been assigned, so the !! holds.
            loading = create(activity, message, cancelable, listener?.let { { it.onResult(loading!!) } })
            return loading
        }

        // Not cancelable and without a cancel button.
        fun show(activity: Activity, @StringRes message: Int) = create(activity, activity.getString(message), false, null)
    }
}
