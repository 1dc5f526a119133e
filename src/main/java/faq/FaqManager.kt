package faq

/**
 * Elenco delle FAQ mostrate dall'app.
 */
open class FaqManager {
    val listaFaq: MutableList<FaqItem> = mutableListOf()
}
