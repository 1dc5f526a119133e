/*
 * Each operation reads the whole array from the preferences, changes the list in memory and writes
 * all of it back through write, with no cache in between. A malformed array reads as an empty
 * list, and an entry that fails to parse is skipped. Because write rewrites everything, the next
 * save also removes those skipped entries. fromJson and write must use the same keys.
 */
package app.contextmenu

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Saved devices, in list order, as a JSON array in the preferences file "dispositivo_pref".
 * Device names are unique: they are the keys of every per-device setting.
 */
class DeviceManager(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("dispositivo_pref", Context.MODE_PRIVATE)

    val deviceNames: List<String>
        get() = getDevices().map { it.name }

    fun getDevices(): MutableList<Device> {
        val devices = ArrayList<Device>()
        try {
            val array = JSONArray(preferences.getString(KEY, "[]"))
            for (i in 0 until array.length()) {
                fromJson(array.getJSONObject(i))?.let { devices.add(it) }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return devices
    }

    /**
     * The given name is trimmed before the comparison; a null name matches no device.
     */
    fun findDevice(name: String?): Device? = getDevices().firstOrNull { it.name == name?.trim() }

    /** Replaces the device with the same name, or adds it at the top. */
    fun saveDevice(device: Device) {
        val devices = getDevices()
        val index = devices.indexOfFirst { it.name == device.name }
        // An existing name keeps its position. A new one goes first: saving "pi" into [a, b] gives
        // [pi, a, b].
        if (index >= 0) devices[index] = device else devices.add(0, device)
        write(devices)
    }

    fun removeDevice(name: String) {
        write(getDevices().filter { it.name != name.trim() })
    }

    /** Puts the devices in the order of the given names; unnamed ones go after them. */
    fun saveDeviceOrder(names: List<String>) {
        val devices = getDevices()
        // Names with no saved device are ignored: names [b, x] over devices [a, b, c] give [b, a,
        // c].
        val ordered = names.mapNotNull { name -> devices.firstOrNull { it.name == name } }
        write(ordered + devices.filter { !names.contains(it.name) })
    }

    private fun write(devices: List<Device>) {
        val array = JSONArray()
        for (d in devices) {
            array.put(JSONObject().apply {
                put("nome", d.name)
                put("ip", d.ipAddress)
                put("porta", d.port)
                put("timeout", d.timeout)
                put("user", d.user)
                put("password", d.password)
                put("key_path", d.keyPath)
                put("key_content", d.cachedKeyContent)
                put("rsa_passphrase", d.rsaPassphrase)
                put("use_rsa", d.isUseRsa)
                put("note", d.notes)
            })
        }
        preferences.edit().putString(KEY, array.toString()).apply()
    }

    private fun fromJson(json: JSONObject): Device? {
        return try {
            Device(
                json.getString("nome"), json.getString("ip"), json.getInt("porta"),
                json.getInt("timeout"), json.optString("user"), json.optNullable("password")
            ).apply {
                keyPath = json.optNullable("key_path")
                cachedKeyContent = json.optNullable("key_content")
                rsaPassphrase = json.optNullable("rsa_passphrase")
                // An entry without use_rsa reads as false.
                isUseRsa = json.optBoolean("use_rsa")
                notes = json.optNullable("note")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * isNull is true both for a missing key and for a JSON null, so both read back as a Kotlin
     * null.
     */
    private fun JSONObject.optNullable(key: String): String? = if (isNull(key)) null else optString(key)

    companion object {
        private const val KEY = "dispositivi"
    }
}
