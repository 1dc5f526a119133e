/*
 * Shows one result either as a round gauge or as plain text, with an optional label above it. Each
 * gauge setting is kept in a field as well as pushed to the GaugeView, so the getters return the
 * last value set without reading it back from the view. `setResult` feeds the same string to both
 * displays, and `setGauge` only chooses which one is visible.
 */
package app.terminal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import it.Bratatix.raspcontroller.views.GaugeView
import it.ettoregallina.raspcontroller.huawei.R

class GaugeWidget(context: Context) : FrameLayout(context) {
    /**
     * Raw result string exactly as passed to `setResult`, before any number parsing.
     */
    private var risultato: String? = null

    /**
     * Used as the range until `setGaugeMinValue` or `setGaugeMaxValue` is called; these fields are
     * not copied to the view at construction.
     */
    private var minValue = 0f
    private var maxValue = 100f
    private var gaugeUnit: String? = null
    private var gaugeDecimals = 1

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the layout params are set here: full width, height fitted to
        // the content.
        inflater.inflate(R.layout.view_user_widget, null).also {
            it.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addView(it)
        }
    }

    var label: String? = null
        set(value) {
            field = value

            // The label goes to both the text header and the gauge. When it is null or empty, only
            // the text header is hidden.
            findViewById<TextView>(R.id.label_textview).text = value
            findViewById<GaugeView>(R.id.gauge_view).label = value

            if (value.isNullOrEmpty()) {
                findViewById<TextView>(R.id.label_textview).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.label_textview).visibility = View.VISIBLE
            }
        }

    /**
     * Only one display is visible at a time. Both keep receiving results, so switching modes shows
     * the latest value at once.
     */
    fun setGauge(useGauge: Boolean) {
        if (useGauge) {
            findViewById<LinearLayout>(R.id.text_layout).visibility = View.GONE
            findViewById<GaugeView>(R.id.gauge_view).visibility = View.VISIBLE
        } else {
            // Mostra solo il testo
            findViewById<LinearLayout>(R.id.text_layout).visibility = View.VISIBLE
            findViewById<GaugeView>(R.id.gauge_view).visibility = View.GONE
        }
    }

    fun setGaugeMinValue(value: Float) {
        minValue = value

        findViewById<GaugeView>(R.id.gauge_view).minValue = value
    }

    fun getGaugeMinValue() = minValue

    fun setGaugeMaxValue(value: Float) {
        maxValue = value

        findViewById<GaugeView>(R.id.gauge_view).maxValue = value
    }

    fun getGaugeMaxValue() = maxValue

    fun setGaugeUnit(unit: String?) {
        gaugeUnit = unit

        findViewById<GaugeView>(R.id.gauge_view).unit = unit
    }

    fun getGaugeUnit() = gaugeUnit

    fun setGaugeDecimals(decimals: Int) {
        gaugeDecimals = decimals

        findViewById<GaugeView>(R.id.gauge_view).decimals = decimals
    }

    fun getGaugeDecimals() = gaugeDecimals

    /**
     * The text view shows the string unchanged, while the gauge needs a number. For example,
     * "23.5" becomes 23.5f; "abc" or null becomes NaN.
     */
    fun setResult(result: String?) {
        risultato = result

        findViewById<TextView>(R.id.risultato_textview).text = result
        val value: Float = if (result == null) {
            Float.NaN
        } else {
            result.toFloatOrNull() ?: Float.NaN
        }
        findViewById<GaugeView>(R.id.gauge_view).value = value
    }

    fun getResult() = risultato
}
