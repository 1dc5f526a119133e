package app.ads

import android.content.Context
import android.preference.PreferenceManager
import android.util.Base64
import org.json.JSONArray

/**
 * Salva gli acquisti posseduti nella preferenza "hlpc": 22 caratteri qualsiasi seguiti dalla
 * lista in JSON codificata Base64, come la leggono ActivitySplash e ActivityImpostazioni.
 */
class CacheManager(private val context: Context) {

    fun savePurchases(purchases: List<*>) {
        val json = JSONArray(purchases.map { it.toString() }).toString()
        val prefix = (1..22).map { ('a'..'z').random() }.joinToString("")
        val value = prefix + Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hlpc", value).apply()
    }
}
