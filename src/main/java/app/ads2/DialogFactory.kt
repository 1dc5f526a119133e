/*
 * One class builds three AlertDialogs, chosen by the private kind code that each public
 * constructor fixes: 0 asks to confirm deleting a list of FileItem, 1 chooses the sort of a
 * FileListManager, and 2 asks for a new name starting from the current one. data keeps the
 * constructor's argument untyped, and createDialog casts it back by kind, so kind and data must
 * stay paired. Only the private constructor sets both, which keeps them paired. Button handling
 * goes to separate listener objects that receive this factory. createDialog returns the dialog
 * without showing it.
 */
package app.ads2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import app.listeners.DialogClickListener2
import app.listeners.SettingsApplyListener
import clicklistener.ConsentClickListener
import filemanager.FileItem
import filemanager.FileListManager
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Dialog del file manager: conferma dell'eliminazione, ordinamento dei file, nuovo nome.
 */
class DialogFactory private constructor(val context: Context, val data: Any?, val listener: DialogInterface.OnClickListener?,
                                        private val kind: Int) {
    /**
     * Both callbacks default to empty lambdas, and only the constructor of the matching kind
     * replaces one, so the other kinds keep the no-op.
     */
    var resultCallback: (Boolean) -> Unit = {}
    var callback: (String) -> Unit = {}

    /** Conferma l'eliminazione dei file: il risultato va a resultCallback. */
    constructor(context: Context, files: List<FileItem>, resultCallback: (Boolean) -> Unit) : this(context, files, null, 0) {
        this.resultCallback = resultCallback
    }

    /** Scelta dell'ordinamento, applicata al FileListManager; poi viene chiamato listener. */
    constructor(context: Context, manager: FileListManager, listener: DialogInterface.OnClickListener) : this(context, manager, listener, 1)

    /** Nuovo nome per un file, proposto con quello attuale. */
    constructor(context: Context, name: String, callback: (String) -> Unit) : this(context, name, null, 2) {
        this.callback = callback
    }

    fun createDialog(): Dialog {
        val builder = AlertDialog.Builder(context)
        when (kind) {
            0 -> builder.setTitle(R.string.elimina)
                .setMessage(context.getString(R.string.eliminare_elementi, (data as List<*>).size))
                .setPositiveButton(android.R.string.ok, ConsentClickListener(this, 0))
                .setNegativeButton(android.R.string.cancel, ConsentClickListener(this, 1))
            1 -> {
                val manager = data as FileListManager
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_ordina_files, null)
                val radios = listOf(R.id.radio_nome, R.id.radio_dimensione, R.id.radio_data, R.id.radio_tipo)
                    .map { view.findViewById<RadioButton>(it) }
                // sortMode.ordinal indexes the radios list, so the list order must follow the
                // enum's constant order: an ordinal of 2 checks radio_data.
                radios[manager.sortMode.ordinal].isChecked = true
                val crescente = view.findViewById<RadioButton>(R.id.radio_crescente)
                // Exactly one order button ends up checked, because descending is set to the
                // opposite of ascending; any sortOrder other than CRESCENTE shows as descending.
                crescente.isChecked = manager.sortOrder == FileListManager.SortOrder2.CRESCENTE
                view.findViewById<RadioButton>(R.id.radio_decrescente).isChecked = !crescente.isChecked
                builder.setTitle(R.string.ordina).setView(view)
                    .setPositiveButton(android.R.string.ok,
                        SettingsApplyListener(radios[0], this, radios[1], radios[2], radios[3], crescente))
                    .setNegativeButton(android.R.string.cancel, null)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_nuova_cartella, null)
                val editText = view.findViewById<EditText>(R.id.editText)
                editText.setText(data as String)
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                builder.setTitle(R.string.rinomina).setView(view)
                    .setPositiveButton(android.R.string.ok, DialogClickListener2(imm, editText, this))
                    .setNegativeButton(android.R.string.cancel, null)
            }
        }
        return builder.create()
    }
}
