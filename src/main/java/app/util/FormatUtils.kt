package app.util

import android.content.Context
import android.util.TypedValue
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object FormatUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** The number with at least minDecimals and at most maxDecimals digits after the point. */
    @JvmStatic
    fun formatDecimal(value: Double, minDecimals: Int, maxDecimals: Int): String {
        val format = DecimalFormat("0", DecimalFormatSymbols(Locale.ENGLISH))
        format.minimumFractionDigits = minDecimals
        format.maximumFractionDigits = maxDecimals
        return format.format(value)
    }

    /** A byte count in B, kB, MB, GB or TB. */
    @JvmStatic
    fun humanReadableByte(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        var value = bytes.toDouble()
        var unit = 0
        val units = arrayOf("kB", "MB", "GB", "TB")
        value /= 1024
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return "${formatDecimal(value, 0, 1)} ${units[unit]}"
    }
}
