/*
 * Pulls up to nine values out of command output, each wrapped in its own numbered tag pair such as
 * <result3>...</result3>. parse calls extractResult once per slot, and a slot whose tags are
 * absent stays null.
 */
package app.ixmera

import java.util.regex.Pattern

class ScriptResults {
    var result1: String? = null
    var result2: String? = null
    var result3: String? = null
    var result4: String? = null
    var result5: String? = null
    var result6: String? = null
    var result7: String? = null
    var result8: String? = null
    var result9: String? = null

    companion object {
        fun extractResult(index: Int, output: String): String? {
            // DOTALL lets the content span lines. The match is greedy, so if a tag repeats, it
            // captures from the first opening tag to the last closing tag.
            val pattern = Pattern.compile("<result$index>(.*)<\\/result$index>", Pattern.DOTALL)
            val matcher = pattern.matcher(output)
            // find searches anywhere in the output, so text around the tags is ignored; for
            // example "x<result1>42</result1>y" gives "42" for slot 1.
            if (matcher.find())
                return matcher.group(1)
            else
                return null
        }

        fun parse(output: String?): ScriptResults? {
            val results = ScriptResults()
            // The object built above is dropped when output is null, so callers get null rather
            // than an object whose slots are all null.
            if (output == null)
                return null

            results.result1 = extractResult(1, output)
            results.result2 = extractResult(2, output)
            results.result3 = extractResult(3, output)
            results.result4 = extractResult(4, output)
            results.result5 = extractResult(5, output)
            results.result6 = extractResult(6, output)
            results.result7 = extractResult(7, output)
            results.result8 = extractResult(8, output)
            results.result9 = extractResult(9, output)

            return results
        }
    }
}
