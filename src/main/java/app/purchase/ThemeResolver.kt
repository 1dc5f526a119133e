package app.purchase

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.PowerManager
import android.preference.PreferenceManager
import android.util.TypedValue
import it.ettoregallina.raspcontroller.huawei.R
import java.util.concurrent.LinkedBlockingQueue
import o6.a_2
import o6.b_2
import q6.d_2

open class ThemeResolver : a_2 {

    private val activity: Activity?
    private val prefs: SharedPreferences?
    var powerSaveMode: Boolean
    private val channels: MutableMap<String, d_2>?
    private val queue: LinkedBlockingQueue<Any>?

    constructor(activity: Activity) {
        this.activity = activity
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        powerSaveMode = powerManager.isPowerSaveMode
        channels = null
        queue = null
    }

    fun resolveColorAttr(resId: Int): Int {

        val typedValue = TypedValue()
        activity!!.theme.resolveAttribute(resId, typedValue, true)

        val arr = activity.obtainStyledAttributes(typedValue.data, intArrayOf(resId))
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

    @Synchronized
    override fun b(handlerThreadName: String): b_2 {
        var channel: d_2? = channels!![handlerThreadName]
        if (channel == null) {
            channel = d_2(handlerThreadName, queue!!, powerSaveMode)
            channels[handlerThreadName] = channel
        }
        return channel
    }

    fun getThemeName(): String {
        return prefs!!.getString("tema", "light")!!
    }

    constructor() {
        activity = null
        prefs = null
        powerSaveMode = false
        channels = HashMap()
        queue = LinkedBlockingQueue()
    }
}
