/*
 * Shows the app's FAQ as a list. onCreate fills a ThemeOptions with text colour, store, package,
 * translation page and support contact, calls build(), and then uses it as the FaqManager whose
 * listaFaq feeds FaqAdapter. The menu drops any FAQ item left by the base menu and adds a print
 * item that folds every question and answer into one HTML document for DocumentExporter.
 * FaqAdapter renders each answer from HTML and lays the item's links over its formatted spans.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.purchase.ThemeResolver
import faq.FaqItem
import faq.FaqManager
import help.ThemeOptions
import it.Bratatix.raspcontroller.utils.Lingue
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R
import printing.DocumentExporter
import app.clicks.DeviceStore
import translations.LanguageLoader
import app.util.ContactIntent
import app.util.HtmlText

class ActivityFaq : BaseActivity() {
    lateinit var faqManager: FaqManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleRes(R.string.faq)

        val listView = ListView(this)

        // Whether a translation loads for the current language picks the ThemeOptions argument: 1
        // when it does, 0 otherwise.
        val isTranslated = LanguageLoader(this, Lingue.getValues()).load().isLoaded

        val options = if (isTranslated) ThemeOptions(1)
            else ThemeOptions(0)

        // The text colour is white only under the dark theme and black otherwise.
        options.textColor = if (ThemeResolver(this).getThemeResId() == R.style.AppThemeDark) "#FFFFFF" else "#000000"

        options.store = DeviceStore(this)

        // The huawei flavor reads its own package string resource.
        options.packageName = if (BuildConfig.FLAVOR == "huawei") getString(R.string
                .pkg_rk_h) else getString(R.string.pkg_rk)

        options.translateUrl = FaqAdapter.HELP_TRANSLATE_URL

        val contact = ContactIntent(this, "support@developer.example", getString(R.string.contatta))
        contact.setHeader(R.string.app_name, isPremiumVersion())
        options.contact = contact

        // build() runs after every option is set and before listaFaq is read for the adapter.
        options.build()
        faqManager = options
        listView.adapter = FaqAdapter(this, faqManager.listaFaq)
        setContentView(listView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Drops any FAQ item the base menu added, then adds the print menu.
        menu.removeItem(R.id.faq)

        menuInflater.inflate(R.menu.stampa, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.stampa) {
            // Nothing is exported when activityContext is null, though the click still counts as
            // handled.
            activityContext?.let { context ->
                val exporter = DocumentExporter(context)
                val documentName = getString(R.string.app_name) + " Document"
                val documentFileName = "Faq"
                // Each item becomes a bold question paragraph, an answer paragraph and two line
                // breaks, all wrapped in html and body tags; answers go in as raw HTML.
                val content = faqManager
                    .listaFaq
                    .fold(StringBuilder("<html><body>"), { acc, faqItem ->
                        acc.append("<p><b>${faqItem.question}</b></p><p>${faqItem.answer}</p><br/><br/>")
                    })
                    .append("</body></html>")
                    .toString()
                exporter.export(documentName, documentFileName, content)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Every row inflates R.layout.faq and keeps its views in a ViewHolder stored in the row's tag.
     */
    class FaqAdapter(
        context: Context,
        list: List<FaqItem>
    ) : ArrayAdapter<FaqItem>(context, R.layout.faq, list) {
        private val inflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            // A recycled row reuses the holder from its tag, which skips the view lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.faq, parent, false)
                holder = ViewHolder().apply {
                    questionView = view?.findViewById(R.id.domandaTextView)
                    answerView = view?.findViewById(R.id.rispostaTextView)
                }
                view?.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            holder.questionView?.text = getItem(position)?.question
            // Formatted parts of the answer are replaced by the item's clickable links, in order
            holder.answerView?.text = getItem(position)?.let {
                val answer = HtmlText.fromHtml(it.answer)
                val style = SpannableStringBuilder(answer)

                // Each underlined span gets the link at the same index, but only when the link
                // count equals the number of underlined spans. With 2 links and 3 spans, none are
                // set.
                style.getSpans(0, style.length, UnderlineSpan::class.java).apply {
                    val urls = it.links
                    forEachIndexed { i, span ->
                        val start = style.getSpanStart(span)
                        val end = style.getSpanEnd(span)
                        val flags = style.getSpanFlags(span)
                        if (urls.size == this.size) {
                            val clickable = urls[i]
                            style.setSpan(clickable, start, end, flags)
                        }
                    }
                }

                // The same rule applies to font spans and then background-colour spans, each
                // checked against its own count, so one list of links may be applied to more than
                // one kind of span.
                style.getSpans(0, style.length, TypefaceSpan::class.java).apply {
                    val urls = it.links
                    forEachIndexed { i, span ->
                        val start = style.getSpanStart(span)
                        val end = style.getSpanEnd(span)
                        val flags = style.getSpanFlags(span)
                        if (urls.size == this.size) {
                            val clickable = urls[i]
                            style.setSpan(clickable, start, end, flags)
                        }
                    }
                }

                style.getSpans(0, style.length, BackgroundColorSpan::class.java).apply {
                    val urls = it.links
                    forEachIndexed { i, span ->
                        val start = style.getSpanStart(span)
                        val end = style.getSpanEnd(span)
                        val flags = style.getSpanFlags(span)
                        if (urls.size == this.size) {
                            val clickable = urls[i]
                            style.setSpan(clickable, start, end, flags)
                        }
                    }
                }
                style
            }
            // Clickable spans in a TextView respond to taps only with LinkMovementMethod set.
            holder.answerView?.movementMethod = LinkMovementMethod.getInstance()

            return view!!
        }

        companion object {
            const val HELP_TRANSLATE_URL = "https://www.developer.example/android_apps/raspcontroller/translate/"
        }
    }

    /**
     * Holds a row's two text views so getView can refill a recycled row without looking them up
     * again.
     */
    class ViewHolder {
        var questionView: TextView? = null
        var answerView: TextView? = null
    }
}
