package translations

import android.content.Context

/**
 * Dice se la lingua in uso nel contesto è una di quelle in cui l'app è tradotta.
 */
class LanguageLoader(private val context: Context, private val languages: List<Language>) {

    class Result(val isLoaded: Boolean)

    fun load(): Result {
        val locale = context.resources.configuration.locales[0]
        val loaded = languages.any { it.code == locale.language || it.code == "${locale.language}_${locale.country}" }
        return Result(loaded)
    }
}
