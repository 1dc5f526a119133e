package app.terminal

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import app.rasp.RaspData

/**
 * A box of the system information screen: an icon and a title over tables of key/value rows.
 * Subclasses set iconaImageView and titoloTextView before icon and title.
 */
abstract class BaseInfoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    lateinit var iconaImageView: ImageView
    lateinit var titoloTextView: TextView

    var icon: Int = 0
        set(value) {
            field = value
            iconaImageView.setImageResource(value)
        }

    var title: String? = null
        set(value) {
            field = value
            titoloTextView.text = value
        }

    /** Replaces the table's rows with one row per entry; null leaves it empty. */
    fun populateTable(dati: List<RaspData>?, tableLayout: TableLayout) {
        tableLayout.removeAllViews()
        for (dato in dati ?: return) {
            val row = TableRow(context)
            row.addView(TextView(context).apply { text = dato.key; setPadding(0, 0, 24, 0) })
            row.addView(TextView(context).apply { text = dato.value })
            tableLayout.addView(row)
        }
    }
}
