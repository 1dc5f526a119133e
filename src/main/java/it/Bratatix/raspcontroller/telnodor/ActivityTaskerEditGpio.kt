/*
 * Edits a Tasker plugin action that sets a GPIO pin on a chosen device, either as an on/off level
 * or as an impulse with a duration. onCreate fills the pin, value and type spinners and prefills
 * the duration field, and the type spinner's listener shows the duration row only for the impulse
 * type. createBundle reads the views into a Bundle of extras, createBlurb summarises a Bundle as
 * one line, isBundleValid hands checking to GpioBundleValidator, and restoreEditState maps a saved
 * Bundle back onto the views. Spinner positions double as stored values, so createBundle and
 * restoreEditState must use the same orderings.
 */
package it.Bratatix.raspcontroller.telnodor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TableRow
import buildinfo.BuildInfo
import app.contextmenu.DeviceManager
import checks.Assertions
import dialogs.DialogUtils
import app.util.FormatUtils.formatDecimal
import app.gpio.GpioPin
import it.Bratatix.raspcontroller.views.DevicePicker
import it.ettoregallina.raspcontroller.huawei.R
import telnodor.FormatUtils
import telnodor.GpioBundleValidator
import telnodor.TaskerEditActivity
import ui.widgets.moveCursorToEnd
import ui.widgets.setOnItemSelectedListener
import ui.widgets.setSpinnerItems
import ui.widgets.setSpinnerResources
import ui.widgets.setSpinnerStrings

class ActivityTaskerEditGpio : TaskerEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telnodor_edit_gpio)
        setupActionBar(R.string.tasker_plugin_gpio)

        // Filled from GpioPin.gpioNames, while createBundle and restoreEditState index
        // GpioPin.gpios by this spinner's position. Both lists must therefore keep the same order.
        findViewById<Spinner>(R.id.gpio_spinner).setSpinnerItems(GpioPin.gpioNames)

        // Position 0 shows "0" and position 1 shows "1", so the selected position is stored
        // directly as the pin value.
        findViewById<Spinner>(R.id.valore_spinner).setSpinnerStrings("0", "1")

        findViewById<Spinner>(R.id.tipo_spinner).apply {
            setSpinnerResources(R.string.tipo_gpio_on_off, R.string.tipo_gpio_impulsivo)
            // Position 0 is on/off and hides the duration row, and position 1 is impulse and shows
            // it. The spinner has only these two entries, so any other position throws.
            setOnItemSelectedListener { position ->
                when (position) {
                    0 -> this@ActivityTaskerEditGpio.findViewById<TableRow>(R.id.durata_impulso_tablerow)
                        .visibility = View.GONE
                    1 -> this@ActivityTaskerEditGpio.findViewById<TableRow>(R.id.durata_impulso_tablerow)
                        .visibility = View.VISIBLE
                    else -> throw IllegalArgumentException("Posizione spinner tipo GPIO non gestita $position")
                }
            }
        }

        findViewById<EditText>(R.id.durata_impulso_edittext).apply {
            val defaultDuration = 0.7
            // Prefilled with the same default 0.7 that createBundle, createBlurb and
            // restoreEditState fall back to.
            setText(formatDecimal(defaultDuration, 0, 3))
            moveCursorToEnd()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        findViewById<DevicePicker>(R.id.view_device_picker).onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun createBundle(intent: Intent): Bundle? {
        // No device picked means no bundle is returned.
        val selectedDevice = findViewById<DevicePicker>(R.id.view_device_picker)
            .dispositivoSelezionato ?: return null

        // For example, spinner position 3 yields GpioPin.gpios[3].number, so the bundle stores the
        // pin number rather than the position.
        val gpioNumber = GpioPin.gpios[findViewById<Spinner>(R.id.gpio_spinner)
            .selectedItemPosition].number

        // A position other than 0 or 1, such as -1 when nothing is selected, gives null and makes
        // the method return null.
        val gpioType = when (findViewById<Spinner>(R.id.tipo_spinner).selectedItemPosition) {
            0 -> "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_ON_OFF"
            1 -> "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_IMPLUSE"
            else -> null
        }

        val defaultImpulse = 0.7

        // Text that is empty or not a plain number, such as "abc" or "1,5", falls back to 0.7,
        // while "1.5" gives 1.5. Zero and negative values pass through here and are only replaced
        // when read back.
        val impulseDuration = findViewById<EditText>(R.id.durata_impulso_edittext).text.toString()
            .let { it.toDoubleOrNull() ?: defaultImpulse }

        // The flag is read from the activity's own intent, and the default timeout of 30000 is
        // written onto the intent passed in.
        if (FormatUtils.hasFlag(this.intent.extras, 32)) {
            val defaultTimeout = 30000
            FormatUtils.Timeout.setTimeout(intent, defaultTimeout)
        }

        return gpioType?.let {
            val context = applicationContext
            val deviceName = selectedDevice.name
            val gpioValue = findViewById<Spinner>(R.id.valore_spinner).selectedItemPosition
            val mostraToast = findViewById<CheckBox>(R.id.mostra_toast_checkbox).isChecked
            if (it != "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_ON_OFF"
                && it != "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_IMPLUSE"
            ) {
                throw AssertionError("Tipo GPIO non valido: $it")
            }
            // The value must be 0 or 1; any other spinner position throws AssertionError instead
            // of being saved.
            if (gpioValue != 0 && gpioValue != 1) {
                throw AssertionError("Valore GPIO non valido: $gpioValue")
            }
            Assertions.assertNonEmptyField(deviceName, "deviceName")
            // Common extras first, then the GPIO-specific ones
            Bundle().apply {
                putString(
                    "it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE",
                    "it.Bratatix.raspcontroller.telnodor.extra.value.TYPE_COMMANDS"
                )
                putInt(
                    "com.twofortyfouram.locale.example.setting.toast.extra.INT_VERSION_CODE",
                    BuildInfo.getVersionCode(context)
                )
                putString("it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME", deviceName)
                putBoolean("it.Bratatix.raspcontroller.telnodor.extra.BOOL_SHOW_TOAST", mostraToast)
                // Puts STRING_TYPE again with TYPE_GPIO, which replaces the TYPE_COMMANDS written
                // above. The saved bundle therefore carries TYPE_GPIO.
                putString(
                    "it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE",
                    "it.Bratatix.raspcontroller.telnodor.extra.value.TYPE_GPIO"
                )
                putInt(
                    "com.twofortyfouram.locale.example.setting.toast.extra.INT_VERSION_CODE",
                    BuildInfo.getVersionCode(context)
                )
                putInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_NUMBER", gpioNumber)
                putInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_VALUE", gpioValue)
                putString("it.Bratatix.raspcontroller.telnodor.extra.STRING_GPIO_TYPE", it)
                // The duration is saved for both types, although only the impulse type reads it
                // back into the blurb.
                putDouble("it.Bratatix.raspcontroller.telnodor.extra.DOUBLE_IMPULSE_DURATION", impulseDuration)
            }
        }
    }

    override fun createBlurb(bundle: Bundle): String {
        val gpioType = bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_GPIO_TYPE")!!
        // Pin 17, value 1 and impulse 1.5 give "GPIO 17 - Value 1 - Impulse 1.5", and the on/off
        // type gives "GPIO 17 - Value 1". The !! above throws NullPointerException if the type
        // extra is missing.
        val blurb = if (gpioType == "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_IMPLUSE") {
            val defaultImpulse = 0.7
            // getDouble gives 0.0 for a missing key, so a missing, zero or negative duration is
            // shown as 0.7.
            val impulseDuration = bundle
                .getDouble("it.Bratatix.raspcontroller.telnodor.extra.DOUBLE_IMPULSE_DURATION").let {
                    if (it <= 0) defaultImpulse else it
                }

            StringBuilder("GPIO ").append(
                bundle.getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_NUMBER")
            ).append(" - Value ").append(
                bundle.getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_VALUE")
            ).append(" - Impulse ")
                .append(impulseDuration).toString()
        } else {
            StringBuilder("GPIO ").append(
                bundle.getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_NUMBER")
            ).append(" - Value ")
                .append(bundle.getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_VALUE")).toString()
        }

        // The full text is built first and shortened only at the end by truncateBlurb.
        return truncateBlurb(blurb)
    }

    override fun isBundleValid(bundle: Bundle): Boolean = GpioBundleValidator.isValidBundle(bundle)

    override fun restoreEditState(bundle: Bundle, blurb: String) {
        bundle.run {
            val deviceName = getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME")!!
            findViewById<DevicePicker>(R.id.view_device_picker).apply {
                // Looked up by the stored name, which gives null when no device has that name any
                // more. The null is still passed to the picker, and a warning dialog follows.
                val device = DeviceManager(context).findDevice(deviceName)
                setSelectedDevice(device)
                if (device == null) {
                    val errorMessage =
                        getString(R.string.dispositivo_non_trovato_possibile_eliminazione, deviceName)
                    DialogUtils.showDialog(this@ActivityTaskerEditGpio, R.string.attenzione, errorMessage)
                }
            }

            val gpioNumber = getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_NUMBER")
            // Maps the stored pin number back to a spinner position, so the pin at
            // GpioPin.gpios[3] restores position 3. A number not in the list gives -1, leaves the
            // spinner unchanged and shows a dialog with the number.
            val gpioIndex = GpioPin.gpios.indexOfFirst { gpioNumber == it.number }
            if (gpioIndex != -1) {
                findViewById<Spinner>(R.id.gpio_spinner).apply {
                    setSelection(gpioIndex)
                }
            } else {
                DialogUtils.showDialog(
                    this@ActivityTaskerEditGpio, R.string.attenzione, String.format(
                        "%s %s",
                        getString(R.string.numero_gpio_non_valido),
                        gpioNumber.toString()
                    )
                )
            }

            val gpioValueIndex = getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_VALUE")
            findViewById<Spinner>(R.id.valore_spinner).apply {
                // The stored value is used as the position directly, since position 0 is "0" and
                // position 1 is "1".
                setSelection(gpioValueIndex)
            }

            // Maps the type back to positions 0 and 1, matching createBundle, and the listener set
            // in onCreate then shows or hides the duration row. Any other type string throws
            // IllegalArgumentException.
            when (val gpioType = getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_GPIO_TYPE")!!) {
                "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_ON_OFF" ->
                    findViewById<Spinner>(R.id.tipo_spinner).setSelection(0)
                "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_IMPLUSE" ->
                    findViewById<Spinner>(R.id.tipo_spinner).setSelection(1)
                else -> throw IllegalArgumentException("Tipo GPIO non gestito: $gpioType")
            }

            val defaultImpulse = 0.7
            // Same fallback as createBlurb: a missing stored value, or one of 0 or below, becomes
            // 0.7.
            val impulseDuration = getDouble("it.Bratatix.raspcontroller.telnodor.extra.DOUBLE_IMPULSE_DURATION")
                .let { if (it <= 0) defaultImpulse else it }
            findViewById<EditText>(R.id.durata_impulso_edittext).apply {
                setText(formatDecimal(impulseDuration, 0, 3))
                moveCursorToEnd()
            }

            findViewById<CheckBox>(R.id.mostra_toast_checkbox).apply {
                // A missing key reads as false, leaving the checkbox unticked.
                isChecked = getBoolean("it.Bratatix.raspcontroller.telnodor.extra.BOOL_SHOW_TOAST")
            }
        }
    }
}
