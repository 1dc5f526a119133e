/*
 * Combines a GaugeView with a list of label and value rows, inflated from one layout into this
 * LinearLayout. gaugePercent, label and setLoading only forward to the gauge, while values builds
 * the rows once and then rewrites their value text in place.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import model.MessageResPair
import app.util.DeviceUtils
import it.ettoregallina.raspcontroller.huawei.R
import kotlin.properties.Delegates

class MonitoringView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Delegates.observable does not fire for the initial 0f, so the gauge keeps its own value
     * until the first assignment.
     */
    var gaugePercent by Delegates.observable(0f){
        _, _, newValue ->  gaugeView.value = newValue
    }
    var values: List<MessageResPair<String, String>>? = null
        set(values) {
            field = values

            // Null clears all rows, so the next non-null list rebuilds them.
            if (values == null) {
                dataLayout.removeAllViews()
                return
            }

            // An empty first list creates no rows, so a later list still takes this branch.
            if (dataLayout.childCount == 0) {
                // Mostro la lista per la prima volta, quindi creo la vista
                val inflater = LayoutInflater.from(context)
                for (dato in values) {
                    val rowView = inflater.inflate(R.layout.riga_dati_monitoring, dataLayout, false)

                    val labelPartTextView = rowView.findViewById<TextView>(R.id.label_textview)
                    labelPartTextView.text = dato.label

                    val valuePartTextView = rowView.findViewById<TextView>(R.id.value_textview)
                    valuePartTextView.text = dato.value

                    if (DeviceUtils.isRightToLeft(context)) {
                        labelPartTextView.gravity = Gravity.RIGHT
                        valuePartTextView.gravity = Gravity.RIGHT
                    }

                    dataLayout.addView(rowView)
                }

            } else {
                // La lista è già stata mostrata, quindi
                // mi limito a modificare i valori
                for (i in 0 until values.size) {
                    // Rows are matched to entries by position, and only the value text changes;
                    // labels and the row count stay as first built.
                    val rowView = dataLayout[i]
                    rowView.findViewById<TextView>(R.id.value_textview).text = values[i].value
                }
            }
        }
    var label: String? = null
        set(value) {
            field = value
            gaugeView.label = value
        }

    private val gaugeView: GaugeView
    private val dataLayout: LinearLayout

    init {
        val inflater = LayoutInflater.from(context)
        // Inflating without a parent drops the root's layout params, so they are set explicitly
        // before addView.
        val rootView = inflater.inflate(R.layout.view_monitoring, null)
        rootView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(rootView)

        gaugeView = rootView.findViewById(R.id.gauge_view)
        dataLayout = rootView.findViewById(R.id.data_layout)

        val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.MonitoringView, 0, 0)
        // Must follow the gaugeView lookup, because the label setter writes into gaugeView.
        label = arr.getString(R.styleable.MonitoringView_gaugeLabel)
        arr.recycle()
    }

    fun setLoading(loading: Boolean) {
        gaugeView.loading = loading
    }
}
