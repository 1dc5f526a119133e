package it.Bratatix.butils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * Intestazione della schermata dei piani: titolo, descrizione e indicatore di caricamento.
 */
class TopBillingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Builds in code a vertical header of a larger title, a description taken from string
     * resources and a progress bar that is visible from creation until setLoaded(true).
     */
    private val titleTextView = TextView(context).apply { textSize = 22f }
    private val descriptionTextView = TextView(context)
    private val progressBar = ProgressBar(context)

    init {
        orientation = VERTICAL
        addView(titleTextView)
        addView(descriptionTextView)
        addView(progressBar)
    }

    /**
     * The title's setTextSize(22f) is in sp.
     */
    fun setTitle(@StringRes resId: Int) = titleTextView.setText(resId)

    fun setDescription(@StringRes resId: Int) = descriptionTextView.setText(resId)

    /**
     * The flag is inverted: loaded true hides the spinner, false shows it again.
     */
    fun setLoaded(loaded: Boolean) {
        progressBar.visibility = if (loaded) View.GONE else View.VISIBLE
    }
}
