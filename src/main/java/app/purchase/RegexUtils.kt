/*
 * Helpers that run a pattern with find() and read capture group 1, converting it to a number where
 * asked.
 */
package app.purchase

import java.util.regex.Pattern

object RegexUtils {

    fun extractDouble(pattern: String?, str: String?): Double? {

        if (pattern == null || str == null) return null

        Pattern.compile(pattern).matcher(str).run {

            if (find()) {

                try {

                    // Any exception is swallowed here. Both a non-numeric group such as "abc" and
                    // a pattern with no group 1 give null, as if nothing matched.
                    return group(1)?.toDouble()

                } catch (e: Exception) {
                }

            }

        }

        return null

    }

    fun extractDoubleOrNaN(pattern: String, str: String): Double {
        return extractDouble(pattern, str) ?: Double.NaN
    }

    fun extractFloatOrNaN(pattern: String, str: String): Float {
        return extractDouble(pattern, str)?.toFloat() ?: Float.NaN
    }

    fun extractGroup(pattern: String, str: String): String? {
        Pattern.compile(pattern).matcher(str).run {
            if (find()) return group(1)
        }
        return null
    }

}
