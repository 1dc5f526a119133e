package app.settings

import android.content.Context

/**
 * Impostazioni di un dispositivo salvate come stringa JSON nel file di preferenze [storageName],
 * con il nome del dispositivo come chiave.
 */
abstract class PreferenceStore(val context: Context, val deviceName: String) {

    abstract fun storageName(): String

    abstract fun toJsonString(): String

    fun save() {
        context.getSharedPreferences(storageName(), Context.MODE_PRIVATE)
            .edit()
            .putString(deviceName, toJsonString())
            .apply()
    }
}
