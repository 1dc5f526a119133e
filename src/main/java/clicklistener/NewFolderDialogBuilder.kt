/*
 * Builds an AlertDialog that asks for a name in a single text field, titled as a new file when
 * mode is 0 and as a new folder for any other mode. Both branches inflate the same layout, focus
 * the field and toggle the soft keyboard before the dialog is created. The OK and Cancel buttons
 * get listener objects that receive the InputMethodManager and the field, and the OK listener also
 * receives this builder.
 */
package clicklistener

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import app.listeners.DialogClickListener2

import it.ettoregallina.raspcontroller.huawei.R

class NewFolderDialogBuilder(
    val context: Context,
    val listener: (String) -> Unit,
    val mode:  Int
)
{

    fun createDialog(): AlertDialog {
        when (mode) {
            0 -> {
                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.nuovo_file)
                val inflater: LayoutInflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.dialog_nuova_cartella, null)
                val editText = view.findViewById<EditText>(R.id.editText)
                editText.requestFocus()

                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard opens together with the dialog for the focused field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

                builder.setView(view)
                    .setPositiveButton(android.R.string.ok, DialogClickListener2(imm, editText, this))
                    .setNegativeButton(android.R.string.cancel, HideKeyboardClickListener(imm, editText, 0))
                return builder.create()
            }
            else -> {
                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.nuova_cartella)
                val inflater: LayoutInflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.dialog_nuova_cartella, null)
                val editText = view.findViewById<EditText>(R.id.editText)
                editText.requestFocus()

                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

                // Unlike mode 0, the OK listener here gets an extra null argument.
                builder.setView(view)
                    .setPositiveButton(android.R.string.ok, DialogClickListener2(imm, editText, this, null))
                    .setNegativeButton(android.R.string.cancel, HideKeyboardClickListener(imm, editText, 1))
                return builder.create()
            }
        }
    }
}
