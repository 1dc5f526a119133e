/*
 * Shows a modal properties dialog for one file or folder described by FileAttributes. It fills an
 * inflated layout with the icon, type, name, parent path, size, permissions, modification time and
 * symlink flag. The three open format helpers pair FormatUtils.formatDecimal output with a
 * localized unit, and fall back to fixed unit text when context is null. showProperties requires a
 * non-null context. Any exception while building or showing the dialog is caught and ignored, so
 * no dialog appears in that case.
 */
package info

import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.FormatUtils
import filemanager.FileAttributes
import filemanager.FileIconResolver
import it.ettoregallina.raspcontroller.huawei.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class FilePropertiesDialog(var context: Context?, variant: Int) {

    /**
     * Passes 0 and 0 to formatDecimal, whereas the gigabyte and megabyte variants pass 2 and 2.
     */
    open fun formatMegahertz(d: Double): String = "${FormatUtils.formatDecimal(d, 0, 0)} ${context?.getString(R.string.unit_megahertz) ?: "Mhz"}"
    open fun formatGigabytes(d: Double): String = "${FormatUtils.formatDecimal(d, 2, 2)} ${context?.getString(R.string.unit_gigabyte) ?: "GB"}"
    open fun formatMegabytes(d: Double): String = "${FormatUtils.formatDecimal(d, 2, 2)} ${context?.getString(R.string.unit_megabyte) ?: "MB"}"

    open fun showProperties(fileAttrs: FileAttributes) {

        try {
            val builder = AlertDialog.Builder(context!!)
            builder.setTitle(R.string.proprieta)
            // The inflater comes from the builder's context, so the inflated view uses the
            // dialog's theme.
            val inflater = builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, because setView attaches the view to the dialog later.
            val view = inflater.inflate(R.layout.dialog_proprieta, null)

            val txtTipo = view.findViewById<TextView>(R.id.tipoTextView)
            val imgFile = view.findViewById<ImageView>(R.id.fileImageView)
            val fileName = view.findViewById<TextView>(R.id.nomeTextView)
            val filePath = view.findViewById<TextView>(R.id.pathTextView)
            val txtDimensione = view.findViewById<TextView>(R.id.dimensioneTextView)
            val txtPermessi = view.findViewById<TextView>(R.id.permessiTextView)
            val txtUltimaModifica = view.findViewById<TextView>(R.id.ultimaModificaTextView)
            val linkCheckBox = view.findViewById<CheckBox>(R.id.linkCheckBox)
            val file: File? = fileAttrs.file
            // Directories always get the folder icon. Files get an icon resolved from their name,
            // which is null when file is null.
            if (fileAttrs.isDirectory) {
                imgFile.setImageResource(R.drawable.ico_cartella)
                txtTipo.setText(R.string.cartella)
            }
            else {
                imgFile.setImageResource(FileIconResolver.iconFor(file?.name))
                txtTipo.setText(R.string.file)
            }
            fileName.text = file?.name
            filePath.text = file?.parent
            txtDimensione.text = FormatUtils.humanReadableByte(fileAttrs.size)

            val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            // lastModified is treated as seconds and scaled to milliseconds for Date. For example,
            // 60 becomes 60,000.
            val date = Date(fileAttrs.lastModified * 1000)
            txtUltimaModifica.text = formatter.format(date)

            txtPermessi.text = fileAttrs.permissions

            linkCheckBox.isChecked = fileAttrs.isSymlink
            // The checkbox only displays the link flag; taps do not change it.
            linkCheckBox.isClickable = false

            // A null listener means OK only dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setView(view)
            builder.create().show()
        }
        catch (ignored: Exception) {
        }
    }
}
