/*
 * Compact list variant of the file adapter: each row shows only a name, an icon and a symlink
 * marker, with the name right-aligned in right-to-left layouts.
 */
package app.files

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DeviceUtils
import filemanager.FileIconResolver
import it.ettoregallina.raspcontroller.huawei.R

class SmallListFileAdapter(
    activity: Activity,
    listener: FileSelectionListener
) : FileAdapter(activity, listener) {

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v = LayoutInflater
            .from(viewGroup.context)
            .inflate(R.layout.riga_lista_piccola_files, viewGroup, false)

        return SmallListViewHolder(v)
    }

    /**
     * RtlHardcoded is suppressed because init sets Gravity.RIGHT directly rather than END.
     */
    @SuppressLint("RtlHardcoded")
    inner class SmallListViewHolder(view: View) : FileViewHolder(view, R.id.checkbox_selezionato) {
        private val nameView: TextView = itemView.findViewById(R.id.nomeFileTextView)
        private val iconView: ImageView = itemView.findViewById(R.id.iconaImageView)
        private val linkView: ImageView = itemView.findViewById(R.id.collegamentoImageView)

        init {
            val context = itemView.context

            // Only the name view exists in this row, so it is the only one aligned.
            if (DeviceUtils.isRightToLeft(context)) {
                nameView.gravity = Gravity.RIGHT
            }
        }

        override fun bind(position: Int) {
            val item = items[position]
            val fileName = item.name

            if (item.isDirectory) {
                // Slashes are stripped from directory names, so "bin/" shows as "bin".
                nameView.text = fileName.replace("/", "")
                iconView.setImageResource(R.drawable.ico_cartella)
            } else {
                nameView.text = fileName
                // Non-directories take an icon picked from the file name.
                iconView.setImageResource(FileIconResolver.iconFor(fileName))
            }

            // Reset on every bind so that a recycled row does not keep a previous symlink marker.
            linkView.visibility = if (item.isSymlink) View.VISIBLE else View.GONE

            // Passing no extra views styles only the name and the icon.
            styleItem(this@SmallListFileAdapter, item, iconView, nameView)
            bindListeners(item, this@SmallListFileAdapter)
        }
    }
}
