/*
 * Translators screen. It takes every Lingue entry, sorts a copy by the element type's natural
 * order, and adds one table row per entry with the language name and its translator.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import it.Bratatix.raspcontroller.utils.Lingue
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Fragment che contiene la schermata dei traduttori
 */
class FragmentTraduzioni : GeneralFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_traduzioni, container, false)
        val layoutTraduzioni = v.findViewById<TableLayout>(R.id.layout_traduzioni)

        // Sorting a mutable copy leaves the array returned by getValues() untouched.
        val listaLingue = Lingue.getValues().toMutableList()
        listaLingue.sort()

        for (lingua in listaLingue) {
            val rigaTraduzioni = inflater
                    .inflate(R.layout.riga_traduttori, layoutTraduzioni, false) as TableRow
            val linguaTextView = rigaTraduzioni.findViewById<TextView>(R.id.linguaTextView)
            linguaTextView.text = lingua.name
            val traduttoreTextView = rigaTraduzioni.findViewById<TextView>(R.id.traduttoreTextView)
            traduttoreTextView.text = lingua.translator
            layoutTraduzioni.addView(rigaTraduzioni)
        }

        return v
    }

}
