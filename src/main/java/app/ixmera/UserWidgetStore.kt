package app.ixmera

import android.content.Context
import app.storage.PreferenceStore
import org.json.JSONArray

class UserWidgetStore(context: Context, deviceName: String) : PreferenceStore(context, deviceName) {

    val fileName = "user_widgets"

    var widgets: List<UserWidget> = emptyList()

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
