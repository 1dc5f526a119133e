/*
 * Sortable column header cell for a process table: a title plus an arrow showing no order,
 * ascending order or descending order. Each click flips the order. The ordinamento setter redraws
 * the arrow and then notifies ordinamentoChangedListener, so setting the property from code also
 * fires the listener. Clicks are wired on the inflated child view rather than on the header
 * itself, and setClickDisabled switches them on or off.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import it.ettoregallina.raspcontroller.huawei.R

class CellaIntestazioneProcessiView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {

    enum class SortOrder {
        NESSUNO, CRESCENTE, DECRESCENTE
    }

    /**
     * Inflated with no parent, so the layout root's own layout_ attributes are dropped; init adds
     * it as this frame's child.
     */
    private val rootView = LayoutInflater.from(context).inflate(R.layout.cella_intestazione_processo, null)

    var text: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.titolo_textview).text = text
        }

    var ordinamentoChangedListener: ((ordinamento: SortOrder) -> Unit)? = null

    /**
     * The initial NESSUNO value does not run the setter, so the arrow's starting visibility comes
     * from the layout.
     */
    var ordinamento: SortOrder = SortOrder.NESSUNO
        set(tipoSort) {
            field = tipoSort
            when (tipoSort) {
                SortOrder.NESSUNO -> {
                    findViewById<ImageView>(R.id.freccia_imageview).visibility = View.GONE
                }
                SortOrder.CRESCENTE -> {
                    findViewById<ImageView>(R.id.freccia_imageview).setImageResource(R.drawable.freccia_up)
                    findViewById<ImageView>(R.id.freccia_imageview).visibility = View.VISIBLE
                }
                SortOrder.DECRESCENTE -> {
                    findViewById<ImageView>(R.id.freccia_imageview).setImageResource(R.drawable.freccia_down)
                    findViewById<ImageView>(R.id.freccia_imageview).visibility = View.VISIBLE
                }
            }

            ordinamentoChangedListener?.invoke(tipoSort)
        }

    init {
        addView(rootView)

        // Index 0 gives the title and index 1 whether clicks are disabled; when the attribute is
        // absent, clicks stay enabled.
        val tipo = context.theme.obtainStyledAttributes(attrs, R.styleable.CellaIntestazioneProcessiView, 0, 0)
        text = tipo.getString(0)
        setClickDisabled(tipo.getBoolean(1, false))
        tipo.recycle()

    }

    override fun onClick(v: View?) {
        // From NESSUNO the first click goes to DECRESCENTE, and later clicks alternate between
        // CRESCENTE and DECRESCENTE. Clicking never returns to NESSUNO; only code can set it.
        val ordinamentoScelto = when (ordinamento) {
            SortOrder.NESSUNO, SortOrder.CRESCENTE -> SortOrder.DECRESCENTE
            SortOrder.DECRESCENTE -> SortOrder.CRESCENTE
        }

        ordinamento = ordinamentoScelto
    }

    fun setClickDisabled(disabled: Boolean) {
        if (disabled) {
            rootView.setOnClickListener(null)
            rootView.isClickable = false
            rootView.isFocusable = false
        } else {
            rootView.setOnClickListener(this)
            rootView.isClickable = true
            rootView.isFocusable = true
        }
    }

}
