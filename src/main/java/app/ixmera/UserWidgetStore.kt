package app.ixmera

import android.content.Context
import app.settings.PreferenceStore
import org.json.JSONArray
import org.json.JSONException

class UserWidgetStore(context: Context, deviceName: String) : PreferenceStore(context, deviceName) {

    val fileName = "user_widgets"

    var widgets: List<UserWidget> = emptyList()

    /**
     * Reads the widgets of the device. A missing key or unparsable JSON gives an empty list, and
     * entries that fromJson rejects are dropped.
     */
    fun loadIxmeRa(): List<UserWidget> {
        val json = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(deviceName, null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).mapNotNull { UserWidget.fromJson(array.getString(it)) }
        } catch (e: JSONException) {
            emptyList()
        }
    }

    override fun storageName(): String {
        return fileName
    }

    /**
     * Each array element is the string returned by UserWidget.toJson, not a nested object.
     */
    override fun toJsonString(): String {
        val list = JSONArray()
        for (el in widgets) {
            list.put(el.toJson())
        }
        return list.toString()
    }

    companion object
}
