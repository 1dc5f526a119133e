package app.util

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import it.ettoregallina.raspcontroller.huawei.R

object DeviceUtils {
    /** Tints the given fields with the theme's accent colour. */
    @JvmStatic
    fun applyTint(vararg editTexts: EditText) {
        for (editText in editTexts) {
            val color = ColorUtils.resolveColor(editText.context, R.attr.colorAccent)
            ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color))
        }
    }

    /** Keeps the screen on while the activity shows live readings. */
    @JvmStatic
    fun configure(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @JvmStatic
    fun isRightToLeft(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
