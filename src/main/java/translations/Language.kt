package translations

/**
 * A translation of the app: language name, locale code and its translators.
 */
class Language(val name: String, val code: String, vararg translators: String) : Comparable<Language> {
    private val translators = translators.toList()

    /** The translators' names, one per line. */
    val translator: String
        get() = translators.joinToString("\n")

    override fun compareTo(other: Language): Int = name.compareTo(other.name)
}
