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
        /**
         * Any failure, including a missing required key, returns a fresh default config (range 0
         * to 100, 1 decimal, no gauge). Fields already read are discarded.
         */
        fun fromJson(json: String): ResultConfig {
            val c = ResultConfig()
            try {
                val json1 = JSONObject(json)
                // Label and unit are optional and read as null when absent.
                c.label = if (json1.has("label")) json1.getString("label") else null
                c.useGauge = json1.getBoolean("use_gauge")
                c.unit = if (json1.has("unit")) json1.getString("unit") else null
                c.minValue = json1.getDouble("min_value")
                c.maxValue = json1.getDouble("max_value")
                c.decimals = json1.getInt("decimals")
            } catch (e: Exception) {
                e.printStackTrace()
                return ResultConfig()
            }
            return c
        }
    }
}
