/*
 * Inflates the copy layout into itself. The setters only store counts and sizes, and the size text
 * properties format the stored values on each read. The views change only through setIndeterminate
 * and showMessage.
 */
package app.terminal

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.util.FormatUtils
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Contenuto del dialog di copia: file corrente, origine, destinazione e due barre di avanzamento.
 */
class CopyProgressDialog(activity: Activity) : LinearLayout(activity) {
    var totalFiles = 0
        private set
    var totalSize = 0L
        private set
    var currentFileSize = 0L
        private set
    /**
     * Recomputed from totalSize on every read.
     */
    val totalSizeText get() = FormatUtils.humanReadableByte(totalSize)
    val currentFileSizeText get() = FormatUtils.humanReadableByte(currentFileSize)

    init {
        LayoutInflater.from(activity).inflate(R.layout.dialog_copia_file, this, true)
    }

    /**
     * Applies to both the per-file bar and the total bar together.
     */
    fun setIndeterminate(indeterminate: Boolean) {
        findViewById<ProgressBar>(R.id.progressbar_file).isIndeterminate = indeterminate
        findViewById<ProgressBar>(R.id.progressbar_totale).isIndeterminate = indeterminate
    }

    fun setTotFiles(count: Int) {
        totalFiles = count
    }

    fun setTotSize(size: Long) {
        totalSize = size
    }

    fun setFileSize(size: Long) {
        currentFileSize = size
    }

    /**
     * The label is forced visible even when the message is null.
     */
    fun showMessage(message: String?) {
        findViewById<TextView>(R.id.textview_nome_file).apply {
            text = message
            visibility = View.VISIBLE
        }
    }
}
