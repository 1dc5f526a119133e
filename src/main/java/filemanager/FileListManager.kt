/*
 * Holds the listing's sort and hidden-file settings and orders FileItem lists. sortFiles drops
 * hidden entries unless showHidden is set, sorts directories and files separately with the
 * caller's comparator, and returns directories first. compareByName and compareByExtension provide
 * comparators for it.
 */
package filemanager

import android.content.Context
import android.content.SharedPreferences

import app.util.TextUtils2

import java.util.ArrayList
import java.util.Collections

class FileListManager(context: Context) {
    enum class SortField { NOME, DIMENSIONE, DATA, TIPO }
    enum class SortOrder2 { CRESCENTE, DESCRESCENTE }

    var sortMode = SortField.NOME
    var sortOrder = SortOrder2.CRESCENTE
    var showHidden: Boolean = false

    val preferences: SharedPreferences = context.getSharedPreferences("file_manager", Context.MODE_PRIVATE)

    /**
     * Case-insensitive name order. Equal names, such as "a.txt" in two folders or "A.txt" beside
     * "a.txt", fall back to a case-sensitive path comparison, so distinct items do not tie.
     */
    fun compareByName(f1: FileItem, f2: FileItem): Int {
        val ignoreCase = true
        val resultName = f1.name.compareTo(f2.name, ignoreCase)
        return if (resultName == 0) { // Stesso nome: confronta i path
            f1.path.compareTo(f2.path)
        } else {
            resultName
        }
    }

    /**
     * Extensions are compared ignoring case, and ties go to compareByName; for example, "b.txt"
     * and "a.TXT" tie on extension, so "a.TXT" comes first.
     */
    fun compareByExtension(f1: FileItem, f2: FileItem): Int {
        val ignoreCase = true
        val extension1 = TextUtils2.getExtension(f1.name)
        val extension2 = TextUtils2.getExtension(f2.name)
        val resultExt = extension1.compareTo(extension2, ignoreCase)
        return if (resultExt == 0) {
            compareByName(f1, f2)
        } else {
            resultExt
        }
    }

    /**
     * Both arguments must be non-null, because !! throws NullPointerException otherwise. The input
     * list is not modified, and a new list is returned.
     */
    fun sortFiles(list: List<FileItem>?, comparator: Comparator<FileItem>?): List<FileItem> {
        val dirs: MutableList<FileItem> = ArrayList()
        val files: MutableList<FileItem> = ArrayList()
        for (f in list!!) {
            if (f.isDirectory) {
                if (!f.isHidden) {
                    dirs.add(f)
                } else if (showHidden) {
                    dirs.add(f)
                }
            } else {
                if (!f.isHidden) {
                    files.add(f)
                } else if (showHidden) {
                    files.add(f)
                }
            }
        }
        // If the comparator makes Collections.sort throw IllegalArgumentException, the error is
        // only printed and the lists are returned with no guaranteed order; a failure on dirs also
        // leaves files unsorted.
        try {
            Collections.sort(dirs, comparator!!)
            Collections.sort(files, comparator)
        } catch (e: java.lang.IllegalArgumentException) {
            e.printStackTrace()
        }
        // Prima le cartelle, poi i file
        dirs.addAll(files)
        // The directory list doubles as the result, so it holds directories followed by files.
        return dirs
    }
}
