/*
 * Detail is the fourth backtick-separated part of the message, or null.
 */
package app.sftp

class SshParsedError(
        message: String?
) : SshError(message) {
    val detail get() = getMessage()?.let {
        Regex("`").split(it)
    }.let {
        if (it?.size ?: 0 > 3) it!![3] else null
    }
}
