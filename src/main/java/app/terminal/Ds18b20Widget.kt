/*
 * Shows one temperature sensor as a gauge, with an optional name the user gave it underneath.
 * Names are stored in shared preferences keyed by the sensor address. Setting `address` labels the
 * gauge and loads that name, and `updateNameView` can also be called directly after a name is
 * edited. `temperatura`, `unit` and `setLoading` pass straight through to the gauge.
 */
package app.terminal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ui.ActionClickListener
import it.Bratatix.raspcontroller.views.GaugeView
import it.ettoregallina.raspcontroller.huawei.R

class Ds18b20Widget(context: Context) : FrameLayout(context) {

    /**
     * Maps each sensor address to the name assigned to it; the `address` setter reads from it.
     */
    @JvmField val preferences = context.getSharedPreferences("ds18b20_names", Context.MODE_PRIVATE)

    private val gaugeView: GaugeView
    private val nameView: TextView

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated without attaching so the layout params come from the layout file, then added by
        // hand.
        inflater.inflate(R.layout.view_ds18b20, this, false).also { view ->
            addView(view)

            gaugeView = view.findViewById(R.id.gauge_temperatura)
            nameView = view.findViewById(R.id.nomeassegnato_textview)

            view.findViewById<ImageView>(R.id.edit_imageview).apply {
                // Taps on the edit icon go to an ActionClickListener holding this widget.
                setOnClickListener(ActionClickListener(this@Ds18b20Widget))
            }
        }
    }

    var address: String? = null
        set(value) {
            field = value
            gaugeView.label = value
            // Looks up the saved name for the new address, so changing the address also refreshes
            // or hides the name.
            updateNameView(preferences.getString(value, null))
        }

    fun updateNameView(newName: String?) {
        // A blank name is treated like no name: the text view is collapsed and emptied instead of
        // showing an empty line.
        if (newName.isNullOrEmpty()) {
            nameView.visibility = View.GONE
            nameView.text = null
        } else {
            nameView.visibility = View.VISIBLE
            nameView.text = newName
        }
    }

    /**
     * NaN until a reading arrives; the value is forwarded to the gauge as is.
     */
    var temperatura: Float = Float.NaN
        set(value) {
            field = value
            gaugeView.value = value
        }

    var unit: String? = null
        set(value) {
            field = value
            gaugeView.unit = value
        }

    fun setLoading(loading: Boolean) {
        gaugeView.loading = loading
    }

    companion object
}
