/*
 * Describes a user-defined widget, a shell command plus display options, and round-trips it
 * through JSON. toJson turns each ResultConfig into a JSON string and puts it in an array, and
 * that array is itself stored as a string under result_config_list. fromJson therefore has to
 * parse two string layers back. fromJson returns null for null input or when a required key is
 * missing or mistyped, while a bad individual config falls back to the ResultConfig defaults.
 */
package app.ixmera

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class UserWidget(
    val name: String,
    val command: String
) {
    var recursive = false
    var resultConfigs: List<ResultConfig>? = null
    var delay = 1
    var autostart = true

    fun toJson(): String {
        val json = JSONObject()
        json.put("name", name)
        json.put("command", command)
        json.put("recursive", recursive)
        json.put("delay", delay)
        json.put("autostart", autostart)

        val resultsArray = resultConfigs
        if (resultsArray != null) {
            val list = JSONArray()
            for (c in resultsArray) {
                val configJson = JSONObject()
                // A null label or unit is left out rather than written as null, which matches
                // ResultConfig.fromJson treating an absent key as null.
                c.label?.let { configJson.put("label", it) }
                configJson.put("use_gauge", c.useGauge)
                c.unit?.let { configJson.put("unit", it) }
                configJson.put("min_value", c.minValue)
                configJson.put("max_value", c.maxValue)
                configJson.put("decimals", c.decimals)

                list.put(configJson.toString())
            }
            json.put("result_config_list", list.toString())
        }

        return json.toString()
    }

    companion object {
        fun fromJson(jsonStr: String?): UserWidget? {
            if (jsonStr == null) return null
            return try {
                val json = JSONObject(jsonStr)
                val name = json.getString("name")
                val command = json.getString("command")
                val widget = UserWidget(name, command)
                widget.recursive = json.getBoolean("recursive")
                widget.delay = json.getInt("delay")
                widget.autostart = json.getBoolean("autostart")

                // Without this key resultConfigs stays null. An empty stored list gives an empty
                // list, so the two cases stay distinct after a round trip.
                if (json.has("result_config_list")) {
                    val list = JSONArray(json.getString("result_config_list"))

                    val resultConfigs = ArrayList<ResultConfig>()
                    val size = list.length()
                    if (size > 0) {
                        for (i in 0 until size) {
                            val configStr = list.getString(i)
                            resultConfigs.add(ResultConfig.fromJson(configStr))
                        }
                    }
                    widget.resultConfigs = resultConfigs
                }

                widget
            } catch (e: JSONException) {
                null
            }
        }
    }
}
