package printing

import android.content.Context
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Stampa (o salva in PDF) un documento HTML con il servizio di stampa di Android.
 */
class DocumentExporter(private val context: Context) {
    private var webView: WebView? = null

    fun export(documentName: String, fileName: String, html: String) {
        val view = WebView(context)
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                printManager.print(documentName, view.createPrintDocumentAdapter(fileName), null)
                webView = null
            }
        }
        view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        // Riferimento tenuto fino alla fine del caricamento
        webView = view
    }
}
