package testing

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog

/** The message of [d] while it is a showing alert dialog. */
fun message(d: Dialog?) = (d as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Waits for a shown dialog whose message holds [text]; null if none comes within [ms]. */
fun dialogWith(text: String, ms: Long = 30000): AlertDialog? {
    var found: AlertDialog? = null
    waitFor(ms) { found = ShadowDialog.getShownDialogs().lastOrNull { message(it)?.contains(text) == true } as AlertDialog?; found != null }
    return found
}

/** The first text field inside [v]. */
fun findEdit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }
