/*
 * Models one GPIO pin: its sysfs location, the state read from the device (level, direction,
 * valid) and user settings such as name, enabled, pulse, inverse and pulse duration.
 * parseDirection and parseValue turn raw command output into state, and fromJson builds a pin from
 * the stored configuration. The companion lists the default pins 2 to 27 in the order used for
 * defaults.
 */
package app.gpio

import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class GpioPin(val number: Int) {
    var level = 0
    var customName: String? = null
    var direction = Direction.OUT
    var pulse = false
    var enabled = false
    var valid = true
    var inverse = false
    /**
     * Inserted unchanged as the sleep argument of the pulse command.
     */
    var pulseDuration = 0.7

    fun sysfsPath() = "/sys/class/gpio/gpio$number"

    /**
     * For pin 17: customName "Pump" gives "GPIO17 - Pump", while null, "" or "GPIO17" give
     * "GPIO17".
     */
    fun displayName(): String {
            val name = toString()
            val customNameNN = customName
            return when (customNameNN) {
                null -> name
                name -> name
                "" -> name
                else -> "$name - $customNameNN"
            }
    }

    /**
     * Unlike displayName, a non-empty custom name is returned alone, without the GPIO prefix.
     */
    val nameOrDefault: String
        get() {
            val customNameNN = customName
            return when (customNameNN) {
                null -> toString()
                "" -> toString()
                else -> customNameNN
            }
        }

    fun parseDirection(direction: String) {
        // The trim drops spaces and control characters such as the newline from cat; any other
        // text leaves the direction as it was.
        val directionNN = direction.trim { it <= ' ' }
        when {
            directionNN.equals("in", ignoreCase = true) -> this.direction = Direction.IN
            directionNN.equals("out", ignoreCase = true) -> this.direction = Direction.OUT
            else -> {}
        }
    }

    fun parseValue(value: String) {
        // Anything other than "1" after trimming, including empty output, gives level 0.
        this.level = if (value.trim { it <= ' ' } == "1") 1 else 0
    }

    override fun toString(): String {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so the name matches
        // the sysfs naming.
        return String.format(Locale.ENGLISH, "GPIO%d", number)
    }

    enum class Direction(val value: String) {
        IN("in"), OUT("out");

        /**
         * Returns the lowercase form so it can go straight into the sysfs direction command.
         */
        override fun toString(): String {
            return value
        }
    }

    companion object {
        @JvmField
        val gpios: List<GpioPin> = listOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
            14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27)
            .map { n -> GpioPin(n) }

        @JvmField
        val gpioNames: List<String> = gpios.map { p -> p.toString() }


        /**
         * The keys "num", "abilitato" and "nome_assegnato" are required, and a missing one returns
         * null; the other keys keep their defaults when absent, and an empty name leaves
         * customName null.
         */
        fun fromJson(json: JSONObject): GpioPin? {
            try {
                val gpio = GpioPin(json.getInt("num"))
                gpio.enabled = json.getBoolean("abilitato")
                if (json.getString("nome_assegnato").isNotEmpty())
                    gpio.customName = json.getString("nome_assegnato")

                if (json.has("impulsivo"))
                    gpio.pulse = json.getBoolean("impulsivo")

                if (json.has("inverso"))
                    gpio.inverse = json.getBoolean("inverso")

                if (json.has("durata_impulso"))
                    gpio.pulseDuration = json.getDouble("durata_impulso")

                return gpio
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }
        }
    }
}
