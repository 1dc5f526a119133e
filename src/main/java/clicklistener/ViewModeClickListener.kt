/*
 * Handles taps on view-mode options in a dialog, forwarding the chosen mode constant to a
 * DialogInterface callback and then dismissing the dialog, and can highlight the selected option
 * with a background, bold text and the theme's accent color.
 */
package clicklistener

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import filemanager.ViewModeSwitcher

import it.ettoregallina.raspcontroller.huawei.R

class ViewModeClickListener(
    val context: Context, val resourceId: Int?,
    val callback: DialogInterface.OnClickListener
) : View.OnClickListener {
    /**
     * Must be set once the dialog exists; while it is null, the callback receives a null dialog
     * and nothing is dismissed.
     */
    var dialog: AlertDialog? = null

    override fun onClick(v: View) {
        // Other ids skip the callback but still dismiss.
        when (v.id) {
            R.id.layout_griglia -> callback.onClick(dialog, ViewModeSwitcher.GRID_VIEW)
            R.id.layout_lista -> callback.onClick(dialog, ViewModeSwitcher.LIST_VIEW)
            R.id.layout_lista_piccola -> callback.onClick(dialog, ViewModeSwitcher.SMALL_LIST_VIEW)
        }
        dialog?.dismiss()
    }

    fun highlightSelected(view: View, textView: TextView) {
        view.setBackgroundResource(R.drawable.button_visualizzazione_selected)
        textView.setTypeface(textView.typeface, Typeface.BOLD)
        val typedValue = TypedValue()
        view.context.theme.resolveAttribute(it.ettoregallina.raspcontroller.huawei.R.attr.colorAccent, typedValue, true)
        // Uses the attribute's resource id rather than its raw data, so colorAccent must resolve
        // to a color resource.
        val color = typedValue.resourceId
        textView.setTextColor(ContextCompat.getColor(context, color))
    }
}
