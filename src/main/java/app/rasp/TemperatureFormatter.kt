package app.rasp

import android.content.Context
import app.util.FormatUtils
import app.util.TemperatureConverter
import it.Bratatix.androidutilsx.exceptions.ParametroNonValidoException

/**
 * Creates temperature display data.
 *
 * @param context The context.
 */
class TemperatureFormatter(val context: Context?) {
    /**
     * Creates a RaspData display object with specified key
     * using given value in °C or °F.
     *
     * @param key The key.
     * @param value The temperature in °C.
     * @param tempInF Whether to convert the [value] in °F.
     */
    @Throws(ParametroNonValidoException::class)
    fun createTemperature(key: String, value: Double, tempInF: Boolean): RaspData {
        // value is always in Celsius. tempInF only picks the output unit, and both units show two
        // decimals.
        return if (tempInF) {
            val fValue = TemperatureConverter.celsiusToFahrenheit(value)
            RaspData(key, "%s °F".format(FormatUtils.formatDecimal(fValue, 2, 2)))
        } else {
            RaspData(key, "%s °C".format(FormatUtils.formatDecimal(value, 2, 2)))
        }
    }

    companion object
}
