package app.rasp

import android.content.Context

/**
 * Finds values in lines made of key-value pairs separated by a colon.
 *
 * @param context The application context.
 */
class KeyValueReader(private val context: Context) {
    /**
     * Searches [lines] for the first line that contains a colon and starts with [key]
     * and returns its value or null if not found.
     *
     * @param lines The lines to search.
     * @param key The key to search.
     * @return The trimmed second part of the line split on colons, or null if not found.
     */
    fun findValue(lines: List<String>, key: String): String? {
        // startsWith also matches longer keys, so "Model" matches "Model name: x". The colon check
        // guarantees that index 1 exists.
        return lines.find { it.contains(":") && it.startsWith(key) }?.run {
            // Only the text between the first and second colon is kept, so "t: 12:30" gives "12".
            split(":")[1].trim()
        }
    }

    companion object
}
