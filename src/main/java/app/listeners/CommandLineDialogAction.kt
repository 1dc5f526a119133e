/*
 * Opens a dialog for entering a command line against the given app data when this object is
 * invoked as a function. It clears the debug preference's summary, then builds an InfoBuilder
 * themed by the ThemeResolver. It inflates an input view and gives the view's EditText, together
 * with the builder, to a CommandClickListener on the OK button. Cancel only dismisses the dialog.
 */
package app.listeners

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.purchase.ThemeResolver
import info.AppData
import info.CommandClickListener
import info.InfoBuilder
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni
import it.ettoregallina.raspcontroller.huawei.R
import preferences.DebugPreference

/** Shows the dialog where a user can enter an arbitrary command line and
 *  hands it to an [InfoBuilder] when OK is pressed. */
class CommandLineDialogAction(
    val preference: DebugPreference,
    val activity: ActivityImpostazioni,
    val dataProvider: ThemeResolver,
): ((AppData) -> Unit) {

    override fun invoke(bundleDatiApplicazione: AppData) {
        preference.summary = null

        val infoBuilder = InfoBuilder(activity, bundleDatiApplicazione)
        infoBuilder.themeResId = dataProvider.getThemeResId()

        AlertDialog.Builder(activity).run {
            setTitle(String.format("%s:", activity.getString(R.string.command_line)))
            val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = layoutInflater.inflate(R.layout.debug_input_dialog, null)
            val commandEditText = dialogView.findViewById<EditText>(R.id.commandEditText)
            setView(dialogView)

            setPositiveButton(android.R.string.ok, CommandClickListener(infoBuilder, commandEditText))
            setNegativeButton(android.R.string.cancel, null)
            val dialog = create()
            // The window exists only after create(), so the soft-input mode is set between
            // create() and show(). This makes the keyboard visible as soon as the dialog opens.
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            dialog.show()
        }
    }

}
