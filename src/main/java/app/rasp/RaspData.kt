package app.rasp

/**
 * Describes a key-value pair.
 *
 * @property key The key.
 * @property value The value.
 */
data class RaspData(val key: String, val value: String)
