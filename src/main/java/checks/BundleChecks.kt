package checks

import android.os.Bundle

/**
 * Checks on a plug-in settings [Bundle]. Each check throws [AssertionError] when the bundle does
 * not hold what is expected.
 */
object BundleChecks {

    private fun require(bundle: Bundle, key: String, type: Class<*>) {
        if (!bundle.containsKey(key)) throw AssertionError("Chiave mancante: $key")
        if (!type.isInstance(bundle.get(key))) throw AssertionError("Tipo non valido per $key")
    }

    fun requireString(bundle: Bundle, key: String) = require(bundle, key, String::class.java)

    fun requireInt(bundle: Bundle, key: String) = require(bundle, key, Int::class.javaObjectType)

    fun requireBoolean(bundle: Bundle, key: String) = require(bundle, key, Boolean::class.javaObjectType)

    fun requireDouble(bundle: Bundle, key: String) = require(bundle, key, Double::class.javaObjectType)

    /** The key holds a string that is not empty (after trimming when [trim]); null passes only with [allowNull]. */
    fun requireNonBlankString(bundle: Bundle, key: String, allowNull: Boolean, trim: Boolean) {
        if (!bundle.containsKey(key)) throw AssertionError("Chiave mancante: $key")
        val value = bundle.get(key) ?: if (allowNull) return else throw AssertionError("$key null")
        if (value !is String) throw AssertionError("Tipo non valido per $key")
        if ((if (trim) value.trim() else value).isEmpty()) throw AssertionError("$key vuota")
    }

    /** The bundle holds exactly [keyCount] keys. */
    fun requireVersion(bundle: Bundle, keyCount: Int) {
        if (bundle.keySet().size != keyCount) {
            throw AssertionError("Numero di chiavi ${bundle.keySet().size} invece di $keyCount")
        }
    }

    /**
     * Unpacks the bundle; one holding classes this app cannot load (sent by another app) is
     * cleared. Returns true when it was cleared.
     */
    fun scrub(bundle: Bundle?): Boolean {
        if (bundle == null) return false
        return try {
            bundle.containsKey(null)
            false
        } catch (e: Exception) {
            bundle.clear()
            true
        }
    }
}
