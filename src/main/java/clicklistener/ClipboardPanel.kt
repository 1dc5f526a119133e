/*
 * Holds a list of clipboard file items with an optional callback, and supplies an adapter that
 * shows path strings in rows of R.layout.riga_clipboard. The adapter inflates a row only when no
 * recycled view is passed, caching its TextView in a ViewHolder stored as the view's tag.
 */
package clicklistener

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import filemanager.FileItem

import it.ettoregallina.raspcontroller.huawei.R

class ClipboardPanel(
    val context: Context?,
    val sftpClipboard: List<FileItem>,
    val callback: (() -> Unit)?
)
{
    class ViewHolder(val pathView: TextView)

    class ClipboardAdapter(context: Context, list: List<String>): ArrayAdapter<String>(context, R.layout.riga_clipboard, list) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder

            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.riga_clipboard, parent, false)
                val pathView = view.findViewById<TextView>(R.id.textview_path)
                holder = ViewHolder(pathView)
                view.tag = holder
            } else {
                view = convertView
                // Recycled rows must come from this adapter, because the cast fails on a tag of
                // any other type.
                holder = view.tag as ViewHolder
            }

            holder.pathView.text = getItem(position)
            return view
        }

        companion object {
        }
    }
}
