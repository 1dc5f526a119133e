/*
 * Keeps two DHT sensor settings, a sensor identifier string and a GPIO pin number, in a
 * PreferenceStore and converts them to and from JSON. toJsonString writes a null sensor as an
 * empty string, and fromJson reads an empty string back as null, so a round trip keeps null.
 */
package sensor.dht

import android.content.Context
import app.settings.PreferenceStore
import org.json.JSONException
import org.json.JSONObject

class DeviceSettings(context: Context, deviceName: String) : PreferenceStore(context, deviceName) {


    override fun storageName(): String = "device_settings"
    var sensoreDht: String? = null
    var numGpioDht: Int = 0

    override fun toJsonString(): String {
        val json = JSONObject()
        json.put("num_gpio_dht", numGpioDht)
        if (sensoreDht != null)
            json.put("sensore_dht", sensoreDht)
        else
            json.put("sensore_dht", "")
        return json.toString()
    }

    companion object {
        /**
         * Returns null, after printing the stack trace, when either key is missing or num_gpio_dht
         * is not an int, so a half-filled object is never returned.
         */
        fun fromJson(json: JSONObject, context: Context, deviceName: String): DeviceSettings? {
            try {
                val settings = DeviceSettings(context, deviceName)
                settings.numGpioDht = json.getInt("num_gpio_dht")
                val sensoreDHT = json.getString("sensore_dht")
                if (sensoreDHT.isNotEmpty())
                    settings.sensoreDht = sensoreDHT
                return settings
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
