/*
 * Asks the user, one alert at a time, whether to overwrite, rename or ignore each path in
 * request.paths. showNextConflict builds the dialog for paths[currentIndex], and each button hands
 * the checkbox, this instance, the path and its result code to ConflictClickListener. applyResult
 * gives every remaining path one code and passes the results map to the callback. The activity is
 * held through a weak reference, so a collected or finishing activity stops the sequence.
 */
package filemanager

import android.app.Activity
import android.net.Uri
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.filecopy.CopyResult

import it.ettoregallina.raspcontroller.huawei.R

import java.io.File
import java.lang.ref.WeakReference

/**
 * Classe che si occupa di mostrare una dialog per ogni copia in cui c'è un file già esistente.
 * callback è una funzione che viene invocata con il risultato.
 */
class OverwriteDialog(owner: Activity, request: CopyResult, callback_: ((CopyResult, Map<String, Int>) -> Unit)?,
) {
    val activity = WeakReference(owner)
    val request = request
    var callback = callback_
    /**
     * Index into request.paths of the next conflict to show; a value equal to paths.size means all
     * conflicts are resolved.
     */
    var currentIndex = 0
    /**
     * Maps each path string to OVERWRITE_RESULT, RENAME_RESULT or IGNORE_RESULT.
     */
    val results = mutableMapOf<String, Int>()
    /**
     * While true, showNextConflict returns without showing anything or calling the callback.
     */
    var done = false

    fun showNextConflict() {
        if (done) return

        val paths = request.paths
        // If the activity is gone or finishing, the method returns without invoking the callback.
        val context = activity.get() ?: return
        if (context.isFinishing) return

        // An empty paths list reaches this branch at once, so the callback receives an empty map.
        if (currentIndex >= paths.size) {
            // Abbiamo finito tutti i conflitti
            callback?.invoke(request, results)
            return
        }

        val fileUri = paths[currentIndex]
        val uri = Uri.parse(fileUri)
        // Ottengo il nome del file dall'URI (file/content)
        var fileName = (if (uri.scheme == "content") {
            runCatching {
                context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    cursor.moveToFirst()
                    cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                }
            }.getOrNull()
        } else {
            uri.path?.let { File(it).name }
        }) ?: fileUri // Fallback: mostra l'URI se non trovo il nome

        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.attenzione)
        // Not cancelable, so the dialog closes only through one of the three buttons.
        builder.setCancelable(false)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_sovrascrivi_file, null)
        val messageView = view.findViewById<TextView>(R.id.textview_messaggio)
        val checkAll = view.findViewById<CheckBox>(R.id.checkbox_tutti)
        // The checkbox is hidden when there is only one path.
        if (paths.size == 1) checkAll.visibility = View.GONE
        builder.setView(view)
        val message = context.getString(R.string.file_esistente)
        fileName = "\"$fileName\""
        // The file_esistente string is used as a format pattern, and the quoted name fills its
        // placeholder.
        messageView.setText(String.format(message, fileName))

        builder.setPositiveButton(R.string.sovrascrivi, ConflictClickListener(checkAll, this, fileUri,
            OVERWRITE_RESULT
        ))
        builder.setNegativeButton(R.string.rinomina, ConflictClickListener(checkAll, this, fileUri,
            RENAME_RESULT
        ))
        builder.setNeutralButton(R.string.ignora, ConflictClickListener(checkAll, this, fileUri,
            IGNORE_RESULT
        ))
        builder.create().show()
    }

    /**
     * Writes one code for every path from currentIndex to the end; with five paths and
     * currentIndex 2, paths 2, 3 and 4 get it. currentIndex is then moved past the end and the
     * callback is invoked.
     */
    fun applyResult(result: Int) {
        val paths = request.paths
        for (i in currentIndex until paths.size) {
            results[paths[i]] = result
        }
        currentIndex = paths.size
        callback?.invoke(request, results)
    }

    companion object {
        const val OVERWRITE_RESULT = 1
        const val RENAME_RESULT = 2
        const val IGNORE_RESULT = 0
    }
}
