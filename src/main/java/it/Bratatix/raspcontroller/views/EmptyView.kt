/*
 * Placeholder view showing an icon and a message, both read from XML attributes: index 0 of the
 * EmptyView styleable gives the icon resource and index 1 the text. The text property can later
 * replace the message.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import it.ettoregallina.raspcontroller.huawei.R

class EmptyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /***Elementi grafici****/
    private val textView: TextView

    var text: String? = null
        set(value) {
            field = value
            textView.text = value
        }

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.empty_view, null)
        // The inflated layout fills this view in both directions.
        layout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(layout)

        val icon = layout.findViewById<ImageView>(R.id.imageview)
        textView = layout.findViewById(R.id.textview)

        val tipo = context.theme.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0)
        // A missing icon attribute yields 0, which is passed unchanged to setImageResource.
        val drawable = tipo.getResourceId(0, 0)
        text = tipo.getString(1)
        tipo.recycle()

        icon.setImageResource(drawable)
        textView.text = text
    }

}
