/*
 * Form for editing how one result is displayed: label, gauge on or off, unit, minimum, maximum and
 * number of decimals. `setData` fills the fields from a ResultConfig, and the `data` getter builds
 * a new ResultConfig from what is currently entered. The four gauge-only rows start hidden; the
 * gauge switch hands its changes to a ToggleChangeListener built with this widget, and
 * `setRowsVisible` shows or hides those rows. `resultNumber` only sets the title.
 */
package app.terminal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TableRow
import android.widget.TextView
import app.listeners.ToggleChangeListener
import app.ixmera.ResultConfig
import app.util.FormatUtils
import it.Bratatix.androidutilsx.exceptions.NessunParametroException
import it.ettoregallina.raspcontroller.huawei.R
import ui.widgets.moveCursorToEnd
import ui.widgets.parseDoubleOrThrow
import ui.widgets.setSpinnerItems

class ResultConfigWidget(context: Context) : FrameLayout(context) {

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_user_widget_result_config, null).also {
            it.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addView(it)
        }

        // The listener is attached before `setData` sets `isChecked`. Android calls it on
        // programmatic changes too, so loading data also runs it.
        findViewById<Switch>(R.id.usa_gauge_switch)
            .setOnCheckedChangeListener(ToggleChangeListener(this))
        // The rows start collapsed whatever state the switch is in.
        setRowsVisible(false)

        // The entries are "0" to "4", so a spinner position equals its decimal count. This lets
        // `data` and `setData` use the position directly.
        val decimalsList = (0 until 5).map { decimals -> decimals.toString() }
        val decimalsSpinner = findViewById<Spinner>(R.id.decimali_spinner)
        decimalsSpinner.setSpinnerItems(decimalsList)

        // Makes the keyboard action on the minimum field move on to the next field.
        findViewById<EditText>(R.id.minimo_edittext)
            .setImeOptions(EditorInfo.IME_ACTION_NEXT)
    }

    var resultNumber: Int? = null
        set(value) {
            field = value
            if (value != null) {
                // The number is inserted into the localized "risultato_n" string; null clears the
                // title.
                findViewById<TextView>(R.id.title_textview).text =
                    context.getString(R.string.risultato_n, value.toString())
            } else {
                findViewById<TextView>(R.id.title_textview).text = null
            }
        }

    /**
     * Applies one visibility to all four gauge-only rows, so they always appear or disappear
     * together.
     */
    fun setRowsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<TableRow>(R.id.umisura_tablerow).visibility = visibility
        findViewById<TableRow>(R.id.minimo_tablerow).visibility = visibility
        findViewById<TableRow>(R.id.massimo_tablerow).visibility = visibility
        findViewById<TableRow>(R.id.decimali_tablerow).visibility = visibility
    }

    /**
     * Each read looks up the field again; no reference is kept.
     */
    val maxEditText: EditText get() = findViewById<EditText>(R.id.massimo_edittext)

    val minEditText: EditText get() = findViewById<EditText>(R.id.minimo_edittext)

    /**
     * Creates a new ResultConfig on every read. Label and unit are copied as text, even when
     * empty.
     */
    val data: ResultConfig
        get() {
            val config = ResultConfig()
            config.label = findViewById<EditText>(R.id.label_edittext).text.toString()
            config.useGauge = findViewById<Switch>(R.id.usa_gauge_switch).isChecked
            config.unit = findViewById<EditText>(R.id.umisura_edittext).text.toString()
            // Se il campo non è valido resta il valore predefinito
            try {
                config.minValue = findViewById<EditText>(R.id.minimo_edittext).parseDoubleOrThrow()
            } catch (e: NessunParametroException) {
            }
            try {
                config.maxValue = findViewById<EditText>(R.id.massimo_edittext).parseDoubleOrThrow()
            } catch (e: NessunParametroException) {
            }
            // Position is the decimal count, for example position 2, shown as "2", gives 2
            // decimals.
            config.decimals = findViewById<Spinner>(R.id.decimali_spinner).selectedItemPosition

            return config
        }

    /**
     * Fills every field from `data`, the reverse of the getter, and puts the cursor at the end of
     * each text field.
     */
    fun setData(data: ResultConfig) {
        findViewById<EditText>(R.id.label_edittext).apply {
            setText(data.label)
            moveCursorToEnd()
        }

        findViewById<Switch>(R.id.usa_gauge_switch).isChecked = data.useGauge

        findViewById<EditText>(R.id.umisura_edittext).apply {
            setText(data.unit)
            moveCursorToEnd()
        }

        findViewById<EditText>(R.id.minimo_edittext).apply {
            // Numbers go through FormatUtils.formatDecimal, so the text can differ from the raw
            // double. Parsing it back in `data` yields the number as it is shown.
            setText(FormatUtils.formatDecimal(data.minValue, 0, 10))
            moveCursorToEnd()
        }

        findViewById<EditText>(R.id.massimo_edittext).apply {
            setText(FormatUtils.formatDecimal(data.maxValue, 0, 10))
            moveCursorToEnd()
        }

        // The decimal count is used as the spinner position, so it only matches an entry when it
        // is between 0 and 4.
        findViewById<Spinner>(R.id.decimali_spinner).setSelection(data.decimals)
    }

    companion object {
        const val defaultIndex = 0
    }
}
