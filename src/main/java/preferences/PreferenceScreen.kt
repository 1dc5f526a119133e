package preferences

import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView

/**
 * Schermata delle impostazioni: le categorie si aggiungono a [content], che scorre.
 */
class PreferenceScreen(context: Context) : ScrollView(context) {
    val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(content)
    }
}
