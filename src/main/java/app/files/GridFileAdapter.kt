/*
 * Grid variant of the file adapter: it inflates a grid cell layout and binds each cell with a
 * name, an icon and a symlink marker, without size info.
 */
package app.files

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import filemanager.FileIconResolver
import it.ettoregallina.raspcontroller.huawei.R

class GridFileAdapter(
    activity: Activity,
    listener: FileSelectionListener
) : FileAdapter(activity, listener) {

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v = LayoutInflater
            .from(viewGroup.context)
            .inflate(R.layout.view_griglia_files, viewGroup, false)

        return GridViewHolder(v)
    }

    inner class GridViewHolder(view: View) : FileViewHolder(view, R.id.checkbox_selezionato) {
        private val nameView: TextView = itemView.findViewById(R.id.nomeFileTextView)
        private val iconView: ImageView = itemView.findViewById(R.id.iconaImageView)
        private val linkView: ImageView = itemView.findViewById(R.id.collegamentoImageView)

        override fun bind(position: Int) {
            val item = items[position]
            val fileName = item.name

            if (item.isDirectory) {
                // Every slash is removed, so a directory named "docs/" shows as "docs".
                nameView.text = fileName.replace("/", "")
                iconView.setImageResource(R.drawable.ico_cartella)
            } else {
                nameView.text = fileName
                // Files get an icon chosen from the file name, while directories use one fixed
                // drawable.
                iconView.setImageResource(FileIconResolver.iconFor(fileName))
            }

            // Set in both cases because the cell may be reused from a symlink item.
            linkView.visibility = if (item.isSymlink) View.VISIBLE else View.GONE

            // Only the name view is passed, so no secondary text is styled in this layout.
            styleItem(this@GridFileAdapter, item, iconView, nameView)
            bindListeners(item, this@GridFileAdapter)
        }
    }
}
