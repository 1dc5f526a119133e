package app.util

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * Estensione, nome senza estensione e tipo MIME di un nome di file.
 */
object TextUtils2 {
    /** "a.tar.gz" gives "gz"; a name without a dot (or a hidden file like ".bashrc") gives "". */
    @JvmStatic
    fun getExtension(name: String): String {
        val index = name.lastIndexOf('.')
        return if (index > 0) name.substring(index + 1) else ""
    }

    @JvmStatic
    fun getNameWithoutExtension(name: String): String {
        val index = name.lastIndexOf('.')
        return if (index > 0) name.substring(0, index) else name
    }

    /** Unknown extensions give "application/octet-stream". */
    @JvmStatic
    fun getMimeType(name: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name).lowercase(Locale.ENGLISH))
            ?: "application/octet-stream"
}
