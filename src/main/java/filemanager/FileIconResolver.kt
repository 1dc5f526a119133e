/*
 * Maps a file name to a drawable resource id by testing its MIME type and then its extension in a
 * fixed order, where the first match wins. Both values come from TextUtils2 and are computed once
 * per call.
 */
package filemanager

import app.util.TextUtils2
import it.ettoregallina.raspcontroller.huawei.R

object FileIconResolver {
    /**
     * A null name skips every test and yields the generic file icon. Because the branches are an
     * if/else chain, order decides ties: an audio, video or image MIME wins over any extension,
     * and archives are checked before Python, shell, text and document types.
     */
    fun iconFor(fileName: String?): Int {
        var icon = R.drawable.ico_file
        if (fileName != null) {
            val mime: String = TextUtils2.getMimeType(fileName)
            val extension: String = TextUtils2.getExtension(fileName)
            // Prefix tests cover every subtype, so both "audio/mpeg" and "audio/ogg" get the audio
            // icon.
            if (mime.startsWith("audio/")) {
                icon = R.drawable.ico_file_audio
            } else if (mime.startsWith("video/")) {
                icon = R.drawable.ico_file_video
            } else if (mime.startsWith("image/")) {
                icon = R.drawable.ico_file_immagine
            } else if ((mime == "application/zip") || (mime == "x-zip-compressed")
                || (mime == "application/rar") || (mime == "application/x-rar-compressed")
                || (mime == "application/java-archive") // jar
                || extension.endsWith("7z", ignoreCase = true)
                || extension.endsWith("bz2", ignoreCase = true)
                || extension.endsWith("bzip2", ignoreCase = true)
                || extension.endsWith("tbz2", ignoreCase = true)
                || extension.endsWith("tbz", ignoreCase = true)
                || extension.endsWith("gz", ignoreCase = true)
                || extension.endsWith("gzip", ignoreCase = true)
                || extension.endsWith("tgz", ignoreCase = true)
                || extension.endsWith("tar", ignoreCase = true)
                || extension.endsWith("xz", ignoreCase = true)
                || extension.endsWith("txz", ignoreCase = true)
                || extension.endsWith("ar", ignoreCase = true)
                || extension.endsWith("arj", ignoreCase = true)
                || extension.endsWith("lzh", ignoreCase = true)
                || extension.endsWith("lha", ignoreCase = true)
                || extension.endsWith("lzma", ignoreCase = true)
                || extension.endsWith("z", ignoreCase = true)
                || extension.endsWith("taz", ignoreCase = true)
            ) {
                // The extension tests use endsWith, so short suffixes also cover longer ones: "z"
                // matches any extension whose last letter is z or Z, such as "7z", "gz" or "xz",
                // and "ar" matches "tar".
                icon = R.drawable.ico_file_archivio
            } else if (extension.endsWith("py", ignoreCase = true)) {
                // Since endsWith is used, any extension ending in "py" qualifies here.
                icon = R.drawable.ico_file_python
            } else if (extension.endsWith("sh", ignoreCase = true)) {
                // Extensions such as "bash" or "zsh" also end in "sh" and land here.
                icon = R.drawable.ico_file_sh
            } else if (mime.startsWith("text/")
                || extension.endsWith("conf", ignoreCase = true)
                || extension.endsWith("cfg", ignoreCase = true)
                || extension.endsWith("log", ignoreCase = true)
                || extension.endsWith("ini", ignoreCase = true)
            ) {
                // Configuration and log suffixes are added because their MIME type may not start
                // with "text/".
                icon = R.drawable.ico_file_testo
            } else if (extension.endsWith("pdf", ignoreCase = true)
                || extension.endsWith("doc", ignoreCase = true)
                || extension.endsWith("docx", ignoreCase = true)
                || extension.endsWith("xls", ignoreCase = true)
                || extension.endsWith("xlsx", ignoreCase = true)
                || extension.endsWith("odt", ignoreCase = true)
                || extension.endsWith("odb", ignoreCase = true)
                || extension.endsWith("odf", ignoreCase = true)
                || extension.endsWith("odg", ignoreCase = true)
                || extension.endsWith("odm", ignoreCase = true)
                || extension.endsWith("odp", ignoreCase = true)
                || extension.endsWith("ods", ignoreCase = true)
                || extension.endsWith("fodp", ignoreCase = true)
                || extension.endsWith("fods", ignoreCase = true)
                || extension.endsWith("fodt", ignoreCase = true)
            ) {
                // "docx" and "xlsx" are listed separately because they do not end with "doc" or
                // "xls".
                icon = R.drawable.ico_file_documento
            }
        }
        // Still the generic icon when the name is null or no branch matched.
        return icon
    }
}
