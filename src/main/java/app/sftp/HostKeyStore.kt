/*
 * Stores SSH host keys in private shared preferences as one JSON array string under "hosts", where
 * each element is the JSON that an SshHostKey's toString produces. Loading rebuilds the keys
 * through SshHostKey.fromJson and skips entries that fail to parse. Saving replaces the whole
 * array and writes it asynchronously with apply.
 */
package app.sftp

import android.content.Context
import org.json.JSONArray
import org.json.JSONException

class HostKeyStore(context: Context) {
    private val preferences = context.getSharedPreferences("HostKeys", Context.MODE_PRIVATE)

    fun loadHostKeys(): List<SshHostKey> {
        val keys = mutableListOf<SshHostKey>()
        val hosts = preferences.getString("hosts", null)

        hosts?.run {
            try {
                val array = JSONArray(hosts)
                for (index in 0..(array.length() - 1)) {
                    val hostKey = array.getString(index)
                    val host = SshHostKey.fromJson(hostKey)
                    host?.let { keys.add(host) }
                }

            } catch (e: JSONException) {
                // A malformed array ends the loop, but the keys read before it are still returned.
                e.printStackTrace()
            }

        }

        return keys
    }

    fun saveHostKeys(hostKeys: List<SshHostKey>) {
        val array = JSONArray()
        for (hostKey in hostKeys) {
            array.put(hostKey.toString())
        }

        preferences
                .edit()
                .putString("hosts", array.toString())
                .apply()
    }
}
