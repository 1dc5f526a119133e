/*
 * Fills the FAQ list for the help screen: once store, packageName, translateUrl and contact are
 * set, build() clears listaFaq and refills it, and each answer gets its clickable spans, which
 * open a web page, the store listing or the contact intent.
 */
package help

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import app.store.Store
import app.util.ContactIntent
import faq.FaqItem
import faq.FaqManager
import it.ettoregallina.raspcontroller.huawei.R

/**
 * FAQ dell'app con i loro collegamenti. mode 1: la lingua in uso è tradotta; mode 0: in testa
 * si aggiunge l'invito ad aiutare con la traduzione.
 */
class ThemeOptions(private val mode: Int) : FaqManager() {
    var textColor = "#000000"
    lateinit var store: Store
    lateinit var packageName: String
    lateinit var translateUrl: String
    lateinit var contact: ContactIntent

    /**
     * Every lateinit field must be set first, or reading it throws
     * UninitializedPropertyAccessException; calling build again replaces the items instead of
     * adding duplicates.
     */
    fun build() {
        val context = store.context
        listaFaq.clear()
        // With mode 0 the translation item comes first, so every later item moves down one
        // position.
        if (mode == 0) {
            listaFaq.add(FaqItem(context.getString(R.string.faq_traduzione_domanda),
                context.getString(R.string.faq_traduzione_risposta), listOf(URLSpan(translateUrl))))
        }
        listaFaq.add(FaqItem(context.getString(R.string.faq_connessione_domanda),
            context.getString(R.string.faq_connessione_risposta), listOf(URLSpan(GUIDE_URL))))
        listaFaq.add(FaqItem(context.getString(R.string.faq_chiavi_domanda),
            context.getString(R.string.faq_chiavi_risposta)))
        listaFaq.add(FaqItem(context.getString(R.string.faq_annunci_domanda),
            context.getString(R.string.faq_annunci_risposta), listOf(object : ClickableSpan() {
                // The span reads store and packageName when it is tapped, not when the list is
                // built.
                override fun onClick(widget: View) = store.openStoreListing(packageName)
            })))
        listaFaq.add(FaqItem(context.getString(R.string.faq_contatti_domanda),
            context.getString(R.string.faq_contatti_risposta), listOf(object : ClickableSpan() {
                override fun onClick(widget: View) = contact.start()
            })))
    }

    companion object {
        const val GUIDE_URL = "https://www.developer.example/android_apps/raspcontroller/guide/"
    }
}
