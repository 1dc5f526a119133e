package util

import android.content.Context
import android.util.TypedValue
import app.util.FormatUtils

/** dp to pixels on this context's display. */
fun Context.dpToPx(dp: Int): Number =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

/** The number with at least minDecimals and at most maxDecimals digits after the point. */
fun Double.formatNumber(minDecimals: Int, maxDecimals: Int): String =
    FormatUtils.formatDecimal(this, minDecimals, maxDecimals)
