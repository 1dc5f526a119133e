/*
 * List-row variant of the file adapter: each row shows the name, an icon, a symlink marker and an
 * info line that holds either a directory label or a human-readable size. In right-to-left
 * locales, the holder's init right-aligns the text.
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
import java.text.NumberFormat
import kotlin.math.ln
import kotlin.math.pow

class ListFileAdapter(
    activity: Activity,
    listener: FileSelectionListener
) : FileAdapter(activity, listener) {

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v = LayoutInflater
            .from(viewGroup.context)
            .inflate(R.layout.riga_lista_files, viewGroup, false)

        return ListViewHolder(v)
    }

    /**
     * Lint's RtlHardcoded warning is suppressed because init uses Gravity.RIGHT rather than END.
     */
    @SuppressLint("RtlHardcoded")
    inner class ListViewHolder(view: View) : FileViewHolder(view, R.id.checkbox_selezionato) {
        private val nameView: TextView = itemView.findViewById(R.id.nomeFileTextView)
        private val infoView: TextView = itemView.findViewById(R.id.infoFileTextView)
        private val iconView: ImageView = itemView.findViewById(R.id.iconaImageView)
        private val linkView: ImageView = itemView.findViewById(R.id.collegamentoImageView)

        init {
            val context = itemView.context

            if (DeviceUtils.isRightToLeft(context)) {
                nameView.gravity = Gravity.RIGHT
                infoView.gravity = Gravity.RIGHT
            }
        }

        override fun bind(position: Int) {
            val item = items[position]
            val fileName = item.name

            if (item.isDirectory) {
                nameView.text = fileName.replace("/", "")
                iconView.setImageResource(R.drawable.ico_cartella)
                infoView.setText(R.string.directory)
            } else {
                nameView.text = fileName
                iconView.setImageResource(FileIconResolver.iconFor(fileName))

                // Human-readable size with 1024-based units
                val bytes = item.size
                // Below 1024 bytes, the raw count is shown with the first unit, so 500 becomes
                // "500 " followed by sizeUnits[0].
                infoView.text = if (bytes < 1024) {
                    "$bytes ${sizeUnits[0]}"
                } else {
                    val k = 1024.0
                    val size = bytes.toDouble()
                    // i is the whole power of 1024 below the size. For 1536 bytes,
                    // ln(1536)/ln(1024) is about 1.06, so i is 1 and the shown value is 1536/1024
                    // = 1.5.
                    val i = (ln(size) / ln(k)).toInt()
                    // Uses the default locale's number format fixed at two decimals, so 1.5 prints
                    // as "1.50" or "1,50" depending on the locale's decimal separator.
                    val format = NumberFormat.getInstance()
                    format.minimumFractionDigits = 2
                    format.maximumFractionDigits = 2
                    String.format(
                        "%s %s",
                        format.format(size / k.pow(i.toDouble())),
                        sizeUnits[i]
                    )
                }
            }

            linkView.visibility = if (item.isSymlink) View.VISIBLE else View.GONE

            // Both the name and info views are styled, so the info line also dims for hidden
            // items.
            styleItem(this@ListFileAdapter, item, iconView, nameView, infoView)
            bindListeners(item, this@ListFileAdapter)
        }
    }
}
