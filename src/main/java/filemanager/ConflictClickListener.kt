package filemanager

import android.content.DialogInterface
import android.widget.CheckBox

/**
 * Registra la scelta per il file in conflitto (o per tutti i rimanenti) e passa al successivo.
 */
class ConflictClickListener(
    private val checkAll: CheckBox,
    private val dialog: OverwriteDialog,
    private val path: String,
    private val result: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        if (checkAll.isChecked) {
            dialog.applyResult(result)
        } else {
            dialog.results[path] = result
            dialog.currentIndex++
            dialog.showNextConflict()
        }
    }
}
