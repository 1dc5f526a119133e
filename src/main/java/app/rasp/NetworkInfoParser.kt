package app.rasp

import android.content.Context
import app.util.FormatUtils
import it.ettoregallina.raspcontroller.huawei.R
import java.util.regex.Pattern

/**
 * Parses network interface details.
 *
 * @property context The context.
 * @param interfaceType The [NetworkInterface2] used as a filter to show only the details
 *        of a given interface.
 */
class NetworkInfoParser(
    private val context: Context?,
    private val interfaceType: NetworkInterface2
) {
    /** Lines of the selected interface */
    private val lines = ArrayList<String>()

    /**
     * Filters all the unnecessary interfaces and keeps only the interface indicated
     * as main argument of the constructor.
     *
     * @param networkInfo The network info lines.
     */
    fun filterInterfaces(networkInfo: List<String>) {
        // A line naming this interface opens its block; the header line of any other interface
        // ("3: docker0: ...") closes it.
        var currentInterface = false

        // lines is never cleared, so each call appends to whatever earlier calls kept.
        for (line in networkInfo) {
            if (line.contains(interfaceType.prefix)) {
                currentInterface = true
            } else if (Regex("^\\d+: ").containsMatchIn(line)) {
                currentInterface = false
            }

            if (currentInterface) {
                lines.add(line)
            }
        }
    }

    /**
     * Builds and returns details
     */
    fun buildDetails(): List<RaspData> {
        val details = ArrayList<RaspData>()
        // This local shadows the field. It is the kept lines joined by newlines, while this.lines
        // stays the list.
        val lines = toString()

        var group = extractGroup(lines, "inet (.+?) ")
        if (group != null) {
            details.add(RaspData("IP Address:", group))

            // Netmask from the prefix length
            val netmaskMap = mapOf(
                "/8" to "255.0.0.0",
                "/9" to "255.128.0.0",
                "/10" to "255.192.0.0",
                "/11" to "255.224.0.0",
                "/12" to "255.240.0.0",
                "/13" to "255.248.0.0",
                "/14" to "255.252.0.0",
                "/15" to "255.254.0.0",
                "/16" to "255.255.0.0",
                "/17" to "255.255.128.0",
                "/18" to "255.255.192.0",
                "/19" to "255.255.224.0",
                "/20" to "255.255.240.0",
                "/21" to "255.255.248.0",
                "/22" to "255.255.252.0",
                "/23" to "255.255.254.0",
                "/24" to "255.255.255.0",
                "/25" to "255.255.255.128",
                "/26" to "255.255.255.192",
                "/27" to "255.255.255.224",
                "/28" to "255.255.255.240",
                "/29" to "255.255.255.248",
                "/30" to "255.255.255.252"
            )
            val slashIndex = group.indexOf("/")
            val netmask = if (slashIndex != -1) netmaskMap[group.substring(slashIndex)] else null
            if (netmask != null) {
                details.add(RaspData("Netmask:", netmask))
            }
        }

        group = extractGroup(lines, "brd (.+?) ")
        if (group != null) {
            details.add(RaspData("Broadcast:", group))
        }

        // Each line is matched separately, so every IPv6 address gets its own row, not only the
        // first.
        for (line in this.lines) {
            group = extractGroup(line, "inet6 (.+?) ") ?: continue
            details.add(RaspData("IPv6 Address:", group))
        }

        group = extractGroup(lines, "link/ether (.+?) ")
        if (group != null) {
            details.add(RaspData("Mac Address:", group))
        }

        // Counters sit on the line after the "TX: bytes" header. Token 0 is bytes and token 1 is
        // packets.
        group = formatSize("TX: bytes ")
        if (group != null) {
            details.add(RaspData("TX bytes:", group))
        }

        group = getTokenFromNextLine("TX: bytes ", 1)
        if (group != null) {
            details.add(RaspData("TX packets:", group))
        }

        group = formatSize("RX: bytes ")
        if (group != null) {
            details.add(RaspData("RX bytes:", group))
        }

        group = getTokenFromNextLine("RX: bytes ", 1)
        if (group != null) {
            details.add(RaspData("RX packets:", group))
        }

        return details
    }

    /**
     * Finds the first line of [lines] containing [tokenSearch] and returns a token of the
     * line that follows it.
     *
     * @param tokenSearch A string that marks the line before the one holding the value.
     * @param tokenIndex Index of the token to be returned, among the non-blank tokens of the
     * next line separated by spaces.
     * @return The token, or null if the line or the token is missing.
     */
    fun getTokenFromNextLine(tokenSearch: String, tokenIndex: Int): String? {
        // Only the first line containing tokenSearch is used.
        val searchIndex = lines.indexOfFirst { it.replace(Regex(" +"), " ").contains(tokenSearch) }
        if (searchIndex == -1) return null

        val nextLineIndex = searchIndex + 1
        if (nextLineIndex >= lines.size) return null

        val nextLine = lines[nextLineIndex]
        // Splitting on single spaces and dropping the blanks keeps runs of spaces from shifting
        // token indexes.
        val tokens = nextLine.split(" ").filter { it.trim().isNotEmpty() }

        return if (tokenIndex < tokens.size) tokens[tokenIndex] else null
    }

    /**
     * Reads a number of bytes with [getTokenFromNextLine] and formats it in MB, kB or B.
     *
     * @param tokenSearch A string that marks the line before the one holding the value.
     */
    fun formatSize(tokenSearch: String): String? {
        val bytesStr = getTokenFromNextLine(tokenSearch, 0) ?: return null
        // Values above Long.MAX_VALUE, or non-numeric tokens, give null, so the row is skipped.
        val bytes = bytesStr.toLongOrNull() ?: return null

        return when {
            // Both comparisons are strict, so exactly 1048576 bytes shows in kB and exactly 1024
            // bytes shows in B. Without a context, the unit falls back to MB, kB or B.
            bytes > 1048576 -> "${FormatUtils.formatDecimal(bytes / 1048576.0, 1, 1)} ${context?.getString(R.string.unit_megabyte) ?: "MB"}"
            bytes > 1024 -> "${FormatUtils.formatDecimal(bytes / 1024.0, 1, 1)} ${context?.getString(R.string.unit_kilobyte) ?: "kB"}"
            else -> "$bytes ${context?.getString(R.string.unit_byte) ?: "B"}"
        }
    }

    /**
     * Parses the given string with the given regex expression and returns the first matching group.
     *
     * @param fullString The string to parse.
     * @param pattern Regex expression.
     *
     * @return The first matching group or null if it didn't match.
     */
    fun extractGroup(fullString: String, pattern: String): String? {
        // The pattern is compiled on every call, and find() takes the first match anywhere in the
        // string.
        val p = Pattern.compile(pattern)
        val m = p.matcher(fullString)
        return if (m.find()) m.group(1) else null
    }

    override fun toString(): String {
        return lines.joinToString("\n")
    }

    companion object
}
