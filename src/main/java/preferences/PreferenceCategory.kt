package preferences

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Gruppo di preferenze con il suo titolo.
 */
class PreferenceCategory(context: Context, titleRes: Int) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val title = TextView(context)
        title.setText(titleRes)
        val padding = (16 * resources.displayMetrics.density).toInt()
        title.setPadding(padding, padding, padding, 0)
        title.textSize = 14f
        addView(title)
    }
}
