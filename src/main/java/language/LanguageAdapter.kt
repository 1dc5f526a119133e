package language

import android.content.Context
import android.preference.PreferenceManager
import translations.Language
import java.util.Locale

/**
 * Nomi e codici delle lingue per la preferenza della lingua, ordinati per nome.
 */
class LanguageAdapter(private val context: Context, languages: List<Language>) {
    private val sorted = languages.sorted()

    val names: Array<String> = sorted.map { it.name }.toTypedArray()
    val codes: Array<String> = sorted.map { it.code }.toTypedArray()

    /**
     * La lingua scelta nelle impostazioni; senza scelta quella del dispositivo, se tradotta,
     * altrimenti l'inglese.
     */
    fun getCurrentLanguage(): Language {
        val saved = PreferenceManager.getDefaultSharedPreferences(context).getString("language", null)
        val locale = Locale.getDefault()
        return sorted.firstOrNull { it.code == saved }
            ?: sorted.firstOrNull { it.code == "${locale.language}_${locale.country}" }
            ?: sorted.firstOrNull { it.code == locale.language }
            ?: sorted.first { it.code == "en" }
    }
}
