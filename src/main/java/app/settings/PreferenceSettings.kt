package app.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Manages common settings for the app.
 */
abstract class PreferenceSettings(context: Context) {

    val appContext: Context = context.applicationContext
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)

    // Read lazily from the preferences while the cached value is still 0
    var settingsType = 0
        get() {
            // Zero doubles as "not yet read", so a stored value of 0 is fetched from preferences
            // again on every access.
            if (field == 0) {
                field = preferences.getInt("SETTINGS_TYPE", 0)
            }
            return field
        }

    companion object {
    }
}
