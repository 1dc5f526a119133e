package app.sftp

import org.json.JSONException
import org.json.JSONObject

/**
 * One known key for a host and port, stored as JSON through toString and fromJson.
 */
class SshHostKey(val host: String,
                 val port: Int,
                 val key: String?,
                 val fingerprint: String?) {
    companion object {
        /**
         * A missing key or fingerprint (a null one is left out of the JSON) reads as null; any other
         * missing or mistyped field gives null rather than a partial key.
         */
        fun fromJson(json: String): SshHostKey? {
            return try {
                val obj = JSONObject(json)
                val hostName = obj.getString("host_name")
                val hostPort = obj.getInt("host_port")
                val hostKey = if (obj.isNull("host_key")) null else obj.getString("host_key")
                val hostFingerprint = if (obj.isNull("host_fingerprint")) null else obj.getString("host_fingerprint")
                SshHostKey(hostName, hostPort, hostKey, hostFingerprint)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }

    override fun toString() = JSONObject().run {
        put("host_name", host)
        put("host_port", port)
        put("host_key", key)
        put("host_fingerprint", fingerprint)
        this
    }.toString()
}
