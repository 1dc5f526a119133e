/*
 * Holds the display settings for one script result and parses them from JSON. Label and unit are
 * optional. A missing or mistyped use_gauge, min_value, max_value or decimals discards everything
 * parsed so far, and the result is then the defaults: no gauge, a range of 0 to 100 and 1 decimal.
 */
package app.ixmera

import org.json.JSONObject

class ResultConfig {
    var label: String? = null
    var useGauge = false
    var unit: String? = null
    var minValue: Double = 0.0
    var maxValue: Double = 100.0
    var decimals = 1

    companion object {
        fun fromJson(json: String): ResultConfig {
            val config = ResultConfig()
            try {
                val jsonObject = JSONObject(json)
                config.label = if (jsonObject.has("label")) jsonObject.getString("label") else null
                config.useGauge = jsonObject.getBoolean("use_gauge")
                config.unit = if (jsonObject.has("unit")) jsonObject.getString("unit") else null
                config.minValue = jsonObject.getDouble("min_value")
                config.maxValue = jsonObject.getDouble("max_value")
                config.decimals = jsonObject.getInt("decimals")
            } catch (e: Exception) {
                e.printStackTrace()
                return ResultConfig()
            }
            return config
        }
    }
}
