/*
 * Bottom-bar button built from an inflated layout. The BottomBarButton methods forward image, text
 * and click listener to the inner views.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import it.ettoregallina.raspcontroller.huawei.R
import app.terminal.BottomBarButton

class VerticalBottomBarButton(context: Context, attrs: AttributeSet?) :
        FrameLayout(context, attrs), BottomBarButton {

    init {
        LayoutInflater.from(context).inflate(R.layout.bottom_bar_button_vertical, this, true)

        // attributi xml
        val attributes: TypedArray = context.theme.obtainStyledAttributes(attrs,
                R.styleable.BottomBarButton, 0, 0)
        // Attributes are read by index, so 0 and 1 must match the order of the BottomBarButton
        // styleable entries. A missing icon gives 0 and a missing label gives null. The array is
        // recycled before the values are applied.
        val drawableResId = attributes.getResourceId(0, 0)
        val text = attributes.getString(1)
        attributes.recycle()
        setImageResource(drawableResId)
        setText(text)
    }

    override fun setImageResource(drawableResId: Int) {
        (findViewById<ImageView>(R.id.imageview)).setImageResource(drawableResId)
    }

    /**
     * Clicks are taken by the inner root layout rather than by this frame, so the listener fires
     * on taps on the inflated content.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        (findViewById<LinearLayout>(R.id.root_layout)).setOnClickListener(l)
    }

    override fun setText(text: String?) {
        (findViewById<TextView>(R.id.textview)).setText(text)
    }
}
