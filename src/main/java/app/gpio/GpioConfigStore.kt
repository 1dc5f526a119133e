/*
 * Loads each device's GPIO configuration and display order from two SharedPreferences files, where
 * each file is keyed by the device name and holds a JSON array. loadGpios starts from defaults for
 * every pin in GpioPin.gpios and overlays the saved entries. loadOrderedGpios builds on it: it
 * keeps only enabled pins, puts them in the saved order first and then appends the rest.
 */
package app.gpio

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONException

class GpioConfigStore(
    context: Context,
    val nomeDispositivo: String,
) {
    val configPrefs: SharedPreferences =
        context.getSharedPreferences("gpio_configuration_list", Context.MODE_PRIVATE)
    val orderPrefs: SharedPreferences =
        context.getSharedPreferences("gpio_order_list", Context.MODE_PRIVATE)

    fun loadGpios(): List<GpioPin> {
        // Defaults keep the GpioPin.gpios order; a saved entry replaces the pin with the same
        // number in place, while a number not in the list is appended at the end.
        val result = GpioPin.gpios.map { GpioPin(it.number) }.toLinkedMap()

        val configJsonStr = configPrefs.getString(nomeDispositivo, null)
        if (configJsonStr != null) {
            try {
                val configJsonArr = JSONArray(configJsonStr)

                for (j in 0 until configJsonArr.length()) {
                    val gpioJson = configJsonArr.getJSONObject(j)
                    val gpio = GpioPin.fromJson(gpioJson)
                    gpio?.let {
                        result[it.number] = it
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return result.values.toList()
    }

    fun loadOrderedGpios(): List<GpioPin> {
        val gpios = loadGpios().toLinkedMap().filterValues { it.enabled }.toMutableMap()
        val orderedNumbers: MutableList<Int> = mutableListOf()

        val gpioListStr = orderPrefs.getString(nomeDispositivo, null)
        if (gpioListStr != null) {
            try {
                val gpioJsonArr = JSONArray(gpioListStr)
                for (i in 0 until gpioJsonArr.length())
                    orderedNumbers += gpioJsonArr.getInt(i)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val result = mutableListOf<GpioPin>()

        // Each number is removed once it has been used, so duplicates and numbers of disabled pins
        // are ignored; a saved order of [17, 4] with pins 4, 17 and 22 enabled gives 17, 4, 22.
        for (nInt in orderedNumbers) {
            gpios[nInt]?.let {
                result += it
                gpios -= nInt
            }
        }

        // aggiungo i restanti elementi
        result.addAll(gpios.values)

        return result
    }

    /**
     * A repeated number overwrites the earlier value but keeps the first position in the map.
     */
    private fun List<GpioPin>.toLinkedMap(): MutableMap<Int, GpioPin> {
        return LinkedHashMap<Int, GpioPin>(this.size).apply {
            this@toLinkedMap.forEach {
                put(it.number, it)
            }
        }
    }

    companion object
}
