package it.Bratatix.raspcontroller.appwidget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences

/**
 * Assists App Widget.
 *
 *
 * This class manages `SharedPreference` entries used by all kinds of widgets.
 */

abstract class WidgetManager(val context: Context, val widgetId: Int, prefModalita: String) {
    /**
     * `SharedPreference` relative to this widget.
     */
    val preferences: SharedPreferences = context.getSharedPreferences(prefModalita, Context.MODE_PRIVATE)

    //Ottiene il nome del dispositivo associato a questo widget
    val deviceName: String get() = preferences.getString(KEY_DEVICE_NAME + widgetId, "")!!

    /**
     * Defaults to an empty string when nothing is stored, so the result is never null.
     */
    val widgetName: String get() = preferences.getString(KEY_WIDGET_NAME + widgetId, "")!!

    /**
     * Save the input arguments.
     *
     * @param widgetName the widget user-customizable name
     * @param deviceName the device name
     */
    fun saveSettings(widgetName: String, deviceName: String?) {
        val editor = preferences.edit()
        editor.putString(KEY_WIDGET_NAME + widgetId, widgetName)
        // On Android, putString with a null value removes the key.
        editor.putString(KEY_DEVICE_NAME + widgetId, deviceName)
        editor.apply()
    }

    /**
     * Saves the new device name and updates this widget.
     *
     * @param deviceName the new device name
     */
    @SuppressLint("ApplySharedPref")
    fun setDeviceName(deviceName: String?) {
        // commit writes synchronously, so update() reads the new device name.
        preferences.edit().putString(KEY_DEVICE_NAME + widgetId, deviceName).commit()
        update()
    }

    /**
     * Updates this widget.
     */
    abstract fun update()

    /**
     * Exception for a widget whose stored device name does not refer to a valid device.
     */
    class InvalidDeviceFromWidgetException : RuntimeException()

    companion object {
        const val KEY_WIDGET_NAME = "nome_widget_"
        const val KEY_DEVICE_NAME = "nome_dispositivo_"

        /**
         * Returns a list of widget IDs associated with `deviceName`.
         *
         * @param context    the application context
         * @param deviceName the device name which ids are needed
         * @param prefModalita the SharedPreferences file name
         * @return a list of IDs associated with this device
         */
        fun findWidgetIdsByDevice(
            context: Context,
            deviceName: String,
            prefModalita: String
        ): List<Int> {
            val idList: MutableList<Int> = ArrayList()
            val prefs = context.getSharedPreferences(prefModalita, Context.MODE_PRIVATE)
            val allEntries = prefs.all
            for ((key, value) in allEntries) {
                // Matches on the value. Any String entry equal to deviceName qualifies. The prefix
                // is then stripped, e.g. "nome_dispositivo_7" gives 7. A widget name equal to the
                // device name leaves "nome_widget_7", which fails toInt and is skipped.
                if (value is String && value == deviceName) {
                    val idString = key.replace(KEY_DEVICE_NAME, "")
                    try {
                        idList.add(idString.toInt())
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
            return idList
        }

        fun getWidgetIds(context: Context, cls: Class<out AppWidgetProvider>?): IntArray {
            // cls must not be null, because !! throws NullPointerException. The result holds the
            // ids of every placed instance of that provider.
            val name = ComponentName(context.packageName, cls!!.name)
            return AppWidgetManager.getInstance(context).getAppWidgetIds(name)
        }
    }
}
