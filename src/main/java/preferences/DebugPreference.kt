package preferences

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Riga di una schermata delle impostazioni: icona, titolo e sommario. È la base di tutte le
 * preferenze di questo package.
 */
open class DebugPreference(context: Context, titleRes: Int?) : LinearLayout(context) {
    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val summaryView = TextView(context)
    private var iconColor = 0
    private var disabledIconColor = 0

    /**
     * Avvisato quando il valore di una preferenza cambia.
     */
    interface DebugPreferenceListener {
        fun onPreferenceChanged(preference: DebugPreference, newValue: String?) {}
    }

    var summary: CharSequence?
        get() = summaryView.text
        set(value) {
            summaryView.text = value
            summaryView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = dp(16)
        setPadding(padding, padding, padding, padding)
        isClickable = true
        isFocusable = true
        val outValue = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            setBackgroundResource(outValue.resourceId)
        }
        iconView.visibility = View.GONE
        addView(iconView, LayoutParams(dp(24), dp(24)).apply { marginEnd = padding })
        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        titleView.textSize = 16f
        texts.addView(titleView)
        texts.addView(summaryView)
        summaryView.visibility = View.GONE
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        titleRes?.let { setTitle(it) }
    }

    protected fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    fun setTitle(resId: Int) = titleView.setText(resId)

    fun setSummary(resId: Int) {
        summary = context.getString(resId)
    }

    fun setSummary(text: String?) {
        summary = text
    }

    fun setIcon(drawableRes: Int, colorRes: Int) {
        iconView.setImageResource(drawableRes)
        iconView.visibility = View.VISIBLE
        iconColor = colorRes
        updateIconTint()
    }

    fun setDisabledIconColor(colorRes: Int) {
        disabledIconColor = colorRes
        updateIconTint()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        titleView.isEnabled = enabled
        summaryView.isEnabled = enabled
        updateIconTint()
    }

    private fun updateIconTint() {
        val colorRes = if (!isEnabled && disabledIconColor != 0) disabledIconColor else iconColor
        if (colorRes != 0) iconView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, colorRes))
    }
}
