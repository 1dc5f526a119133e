/*
 * Builds in code a vertical card of four texts and a spinner; the property setters copy each value
 * into its TextView, while setSale and setLoading only toggle visibility, so the original price
 * must be set through prezzoOriginaleSku before setSale(true) shows it.
 */
package it.Bratatix.butils

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Riquadro di un piano acquistabile: nome, prezzo (con quello originale barrato in offerta),
 * descrizione; mostra un indicatore durante l'acquisto e un segno se il piano è già attivo.
 */
class SkuView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val nomeTextView = TextView(context)
    private val prezzoOriginaleTextView = TextView(context)
    private val prezzoTextView = TextView(context)
    private val descrizioneTextView = TextView(context)
    private val progressBar = ProgressBar(context)

    var nomeSku: String? = null
        set(value) { field = value; nomeTextView.text = value }
    var prezzoOriginaleSku: String? = null
        set(value) { field = value; prezzoOriginaleTextView.text = value }
    var prezzoSku: String? = null
        set(value) { field = value; prezzoTextView.text = value }
    var descrizioneSku: String? = null
        set(value) { field = value; descrizioneTextView.text = value }
    var isActive = false
        set(value) {
            field = value
            // isActive rewrites the name text from nomeSku, so set the name first: a later nomeSku
            // assignment puts back the plain name and drops the check mark.
            nomeTextView.text = if (value) "✓ ${nomeSku ?: ""}" else nomeSku
        }

    init {
        orientation = VERTICAL
        // The strike-through flag is OR-ed in so the other paint flags are kept; the text starts
        // hidden until setSale(true).
        prezzoOriginaleTextView.paintFlags = prezzoOriginaleTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        prezzoOriginaleTextView.visibility = View.GONE
        progressBar.visibility = View.GONE
        for (v in listOf(nomeTextView, prezzoOriginaleTextView, prezzoTextView, descrizioneTextView, progressBar)) addView(v)
    }

    fun setSale(sale: Boolean) {
        prezzoOriginaleTextView.visibility = if (sale) View.VISIBLE else View.GONE
    }

    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
