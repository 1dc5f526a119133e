/*
 * Picks the app theme and resolves theme colors for one activity. The "tema" preference,
 * defaulting to "light", selects the light or dark style. "system_setting" gives dark when the
 * system is in night mode or power save was on. Power save is read only once, in the constructor.
 */
package app.purchase

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.PowerManager
import android.preference.PreferenceManager
import android.util.TypedValue
import it.ettoregallina.raspcontroller.huawei.R

open class ThemeResolver {

    val activity: Activity?
    private val prefs: SharedPreferences?
    var powerSaveMode: Boolean

    constructor(activity: Activity) {
        this.activity = activity
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        powerSaveMode = powerManager.isPowerSaveMode
    }

    fun resolveColorAttr(resId: Int): Int {

        val typedValue = TypedValue()
        activity!!.theme.resolveAttribute(resId, typedValue, true)

        val arr = activity.obtainStyledAttributes(typedValue.data, intArrayOf(resId))
        // An attribute that holds no color gives -1.
        val color = arr.getColor(0, -1)

        arr.recycle()

        return color

    }

    fun getThemeResId(): Int = when (getThemeName()) {
        "light" -> R.style.AppTheme
        "dark" -> R.style.AppThemeDark
        "system_setting" -> {
            val isNight = (activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            if (isNight || powerSaveMode) R.style.AppThemeDark else R.style.AppTheme
        }
        else -> throw IllegalArgumentException("Tema non gestito: ${getThemeName()}")
    }

    fun getThemeName(): String {
        return prefs!!.getString("tema", "light")!!
    }
}
