package app.util

import android.content.Context
import android.util.TypedValue

object ColorUtils {
    /** The colour a theme attribute (such as colorAccent) has in the context's theme. */
    @JvmStatic
    fun resolveColor(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return if (typedValue.resourceId != 0) context.getColor(typedValue.resourceId) else typedValue.data
    }
}
