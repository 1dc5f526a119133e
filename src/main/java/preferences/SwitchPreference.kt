package preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.widget.SwitchCompat

/**
 * Preferenza on/off salvata in [prefs] sotto [key].
 */
class SwitchPreference(
    context: Context,
    titleRes: Int,
    private val prefs: SharedPreferences?,
    private val key: String
) : DebugPreference(context, titleRes) {
    private val switch = SwitchCompat(context)

    init {
        addView(switch)
        switch.isChecked = prefs?.getBoolean(key, false) ?: false
        switch.setOnCheckedChangeListener { _, checked -> prefs?.edit()?.putBoolean(key, checked)?.apply() }
        setOnClickListener { switch.toggle() }
    }

    fun setDefaultChecked(checked: Boolean) {
        if (prefs?.contains(key) != true) switch.isChecked = checked
    }
}
