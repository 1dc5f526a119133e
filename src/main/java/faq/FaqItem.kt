package faq

/**
 * Una domanda delle FAQ. answer è HTML; links sono gli span cliccabili da applicare, in ordine,
 * alle parti sottolineate della risposta.
 */
class FaqItem(val question: String, val answer: String, val links: List<Any> = emptyList())
