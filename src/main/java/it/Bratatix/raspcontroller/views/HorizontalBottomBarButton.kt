/*
 * Bottom bar button that inflates an icon-and-text layout into itself. It applies the icon
 * resource and text from its styled attributes and forwards the BottomBarButton setters to the
 * inner ImageView and TextView.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.terminal.BottomBarButton
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Pulsante con icona e testo per la barra inferiore
 */
class HorizontalBottomBarButton constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs), BottomBarButton {

    init {
        val inflater = LayoutInflater.from(context)
        // Inflation must come before the setters below, since they look up the inner views by id.
        inflater.inflate(R.layout.bottom_bar_button_horizontal, this, true)

        val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.BottomBarButton, 0, 0)
        val bottomButtonIcon = arr.getResourceId(R.styleable.BottomBarButton_bottom_button_icon, 0)
        val bottomButtonText = arr.getString(R.styleable.BottomBarButton_bottom_button_text)
        arr.recycle()

        setImageResource(bottomButtonIcon)
        setText(bottomButtonText)
    }

    override fun setImageResource(resId: Int) {
        findViewById<ImageView>(R.id.imageview).setImageResource(resId)
    }

    override fun setText(text: String?) {
        findViewById<TextView>(R.id.textview).text = text
    }

    /**
     * The listener goes to the inner root layout rather than to this frame itself.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        findViewById<LinearLayout>(R.id.root_layout).setOnClickListener(l)
    }
}
