/*
 * Fills a settings list with one row per GPIO pin, and each control writes straight into its
 * GpioPin. The checkbox and the rename icon get click listeners built from the pin and the row
 * holder, the two spinners set inverse and pulse, and the text field sets pulseDuration. Rows are
 * recycled through a RowHolder kept in the view's tag. Each bind therefore detaches the listeners
 * left over from the row's earlier pin before it loads this pin's values and attaches new ones.
 */
package app.gpio

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import app.clicks.DispatchClickListener
import app.listeners.DialogClickListener
import app.util.DeviceUtils
import it.ettoregallina.raspcontroller.huawei.R
import ui.widgets.moveCursorToEnd
import ui.widgets.setOnItemSelectedListener
import ui.widgets.setSpinnerResources

class GpioSettingsAdapter(context: Context,
                          gpioList: List<GpioPin>)
    : ArrayAdapter<GpioPin>(context, R.layout.riga_impostazioni_gpio, gpioList) {

    companion object {
        const val BASE_ID: Int = 0
    }

    /**
     * Keeps the row's views, found once at inflate time, so a recycled row skips findViewById.
     */
    class RowHolder(var enabledBox: CheckBox,
                    var renameIcon: ImageView,
                    var directionSpinner: Spinner,
                    var impulseSpinner: Spinner,
                    var durationLayout: View,
                    var durationEdit: EditText) {
        // Watcher attualmente collegato a durationEdit, da rimuovere quando la riga viene riciclata
        var durationWatcher: TextWatcher? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: RowHolder

        // A null convertView means a new row, which is inflated and tagged with its holder. A
        // recycled row must carry the RowHolder tag set here.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.riga_impostazioni_gpio, parent, false)
            holder = RowHolder(
                    view.findViewById(R.id.abilita_checkbox),
                    view.findViewById(R.id.rinomina_imageview),
                    view.findViewById(R.id.spinner_diretto_inverso),
                    view.findViewById(R.id.spinner_impulsivo),
                    view.findViewById(R.id.layout_durata_impulso),
                    view.findViewById(R.id.durata_impulso_edittext)
            )
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as RowHolder
        }

        val gpio = getItem(position)!!

        holder.enabledBox.text = gpio.displayName()
        if (DeviceUtils.isRightToLeft(context))
            holder.enabledBox.gravity = Gravity.RIGHT
        holder.enabledBox.isChecked = gpio.enabled
        holder.enabledBox.setOnClickListener(DispatchClickListener(gpio, holder))
        holder.renameIcon.setOnClickListener(DialogClickListener(this, gpio, holder))

        // The listeners of the row's earlier pin are cleared first: re-filling and selecting would
        // otherwise report this row's value to that other pin.
        holder.directionSpinner.onItemSelectedListener = null
        holder.impulseSpinner.onItemSelectedListener = null
        holder.directionSpinner.setSpinnerResources(R.string.diretto, R.string.inverso)
        // Index 0 is the normal setting and 1 the inverse one, matching the order of the two
        // strings set above.
        holder.directionSpinner.setSelection(if (gpio.inverse) 1 else 0)
        holder.directionSpinner.setOnItemSelectedListener {
            gpio.inverse = it == 1
        }
        holder.impulseSpinner.setSpinnerResources(R.string.tipo_gpio_on_off, R.string.tipo_gpio_impulsivo)
        holder.impulseSpinner.setSelection(if (gpio.pulse) 1 else 0)
        // Index 1 makes the pin pulse and shows the duration field, and index 0 hides it.
        holder.impulseSpinner.setOnItemSelectedListener {
            gpio.pulse = it == 1
            holder.durationLayout.visibility = if (it == 1) View.VISIBLE else View.GONE
        }

        // Removes the watcher attached for the row's earlier pin before setText; otherwise setText
        // would write this pin's duration into that pin.
        holder.durationWatcher?.let { holder.durationEdit.removeTextChangedListener(it) }
        holder.durationEdit.setText(gpio.pulseDuration.toString())
        holder.durationEdit.moveCursorToEnd()
        val durationWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            // Each edit that parses as a double, such as 0.5, is stored at once. Text that doesn't
            // parse, such as an empty field or a lone minus sign, leaves the last stored duration
            // in place.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                charSequence.toString().toDoubleOrNull()?.let {
                    gpio.pulseDuration = it
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
        holder.durationEdit.addTextChangedListener(durationWatcher)
        holder.durationWatcher = durationWatcher

        return view
    }

}
