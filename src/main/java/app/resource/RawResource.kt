package app.resource

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Represents a simple raw resource, like a file located in the res/raw folder.
 */
class RawResource(
    val label: String,
    val description: String,
    val resId: Int = 0
) {
    val extra: String? = null

    /**
     * Whether a resource id was given or not.
     */
    val hasResource: Boolean = resId != 0

    /**
     * Reads the raw resource as a text file.
     *
     * @param context The context.
     * @return The lines of the file, each followed by `<br />` and all wrapped in `<tt>`,
     *         or null if there is no resource or an error occurred during I/O.
     */
    fun readText(context: Context): String? {
        // Without an id, this returns null before the context is used.
        if (!hasResource) return null

        var stream: InputStream? = null
        var streamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        return try {
            stream = context.resources.openRawResource(resId)
            streamReader = InputStreamReader(stream)
            reader = BufferedReader(streamReader)
            // Lines "a" and "b" give "<tt>a<br />b<br /></tt>". An empty file gives "<tt></tt>".
            val content = StringBuilder("<tt>")

            var line: String?
            while (reader.readLine().also { line = it } != null) {
                content.append(line)
                content.append("<br />")
            }

            content.append("</tt>")

            content.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            // Close every stream, ignoring errors on close
            try {
                // The outermost reader is closed first, and each close is guarded on its own so
                // one failure does not skip the rest.
                reader?.close()
            } catch (e: Exception) {
            }
            try {
                streamReader?.close()
            } catch (e: Exception) {
            }
            try {
                stream?.close()
            } catch (e: Exception) {
            }
        }
    }
}
