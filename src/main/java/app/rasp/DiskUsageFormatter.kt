package app.rasp

import android.content.Context
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Holds disk space details and formats disk sizes.
 *
 * @param context The application context.
 */
class DiskUsageFormatter(private val context: Context?) {
    /**
     * A class used to store disk space details for each disk.
     *
     * @property path Partition.
     * @property type Partition type.
     * @property size Total disk size.
     * @property used Used space.
     * @property available Available space.
     * @property usePercent Percentage of used disk space.
     * @property mountPoint Mount point.
     */
    class DiskEntry(
        val path: String,
        val type: String,
        val size: Long,
        val used: String,
        val available: String,
        val usePercent: String,
        val mountPoint: String
    )

    /**
     * [DiskEntry] comparator that sorts disks by their `size`.
     */
    val comparator = Comparator<DiskEntry> { d1, d2 -> d2.size.compareTo(d1.size) }

    /**
     * Converts the given string with a number of kilobytes into a String with the
     * whole number of megabytes and the unit measurement.
     *
     * ## Example:
     * ```
     * formatMegabytes("4096") -> "4 MB"
     * ```
     *
     * @param kilobytes A string with a number of kilobytes.
     * @return The formatted size, or [kilobytes] unchanged if it is not a number.
     */
    fun formatMegabytes(kilobytes: String): String {
        // Non-numeric input such as "-" is returned unchanged instead of throwing.
        val value = kilobytes.toDoubleOrNull() ?: return kilobytes
        // toInt truncates rather than rounds, so "1535" kB (1.499 MB) shows "1 MB" and anything
        // under 1024 kB shows "0 MB". Without a context, the unit falls back to "MB".
        return "${(value / 1024).toInt()} ${context?.getString(R.string.unit_megabyte) ?: "MB"}"
    }

    companion object
}
