package app.locale

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import translations.Language
import java.util.Locale

/**
 * Applies the language chosen in the settings (preference "language") to a context. With no
 * choice, or a code not among the given languages, the context is returned unchanged.
 */
class LanguageLoader(private val context: Context, private val languages: List<Language>) {

    fun load(): Context {
        val code = PreferenceManager.getDefaultSharedPreferences(context).getString("language", null)
        if (code == null || languages.none { it.code == code }) return context
        val parts = code.split("_")
        val locale = if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
