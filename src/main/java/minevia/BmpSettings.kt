/*
 * Per-device BMP sensor preferences, stored as JSON under the name "bmp_settings": the sea-level
 * pressure and the last used I2C address.
 */
package minevia

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import app.settings.PreferenceStore

class BmpSettings : PreferenceStore {
    private val STORAGE_NAME = "bmp_settings"
    override fun storageName() = STORAGE_NAME

    /**
     * Pressure in hPa
     */
    var seaLevelPressure: Double = 1013.25
    var lastAddress: String? = null

    override fun toJsonString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("sea_level_pressure", seaLevelPressure)
        // A null address is left out, so fromJson leaves lastAddress null on reload.
        if (lastAddress != null) {
            jsonObject.put("last_address", lastAddress)
        }
        return jsonObject.toString()
    }

    companion object {
        fun fromJson(obj: JSONObject, context: Context, piName: String): BmpSettings? {
            return try {
                val settings = BmpSettings(context, piName)
                // A missing pressure throws JSONException, so fromJson returns null rather than
                // partial settings.
                val pressure = obj.getDouble("sea_level_pressure")
                // Zero or negative values revert to the default; for example, 0.0 becomes 1013.25.
                settings.seaLevelPressure = if (pressure > 0) pressure else 1013.25
                if (obj.has("last_address")) {
                    settings.lastAddress = obj.getString("last_address")
                }
                settings
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }

    constructor(context: Context, deviceName: String) : super(context, deviceName) {}
}
