/*
 * Info card that inflates a table layout into a BaseInfoView and reads icon and title from the
 * BaseInfoView attributes. Every data assignment, null included, goes to the inherited
 * populateTable with its single table.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TableLayout
import app.rasp.RaspData
import app.terminal.BaseInfoView
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Vista con informazioni su un Raspberry.
 */
class RaspberryInfoView(context: Context, attrs: AttributeSet?): BaseInfoView(context, attrs) {

    var data: List<RaspData>? = null
        set(value) {
            field = value
            populateTable(value, tableLayout)
        }

    private val tableLayout: TableLayout

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.view_info_raspberry, null)
        // Match-parent width and wrap-content height are set explicitly because the layout is
        // inflated without a parent.
        v.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        addView(v)

        // The inherited view fields are filled before icon and title are assigned below.
        iconaImageView = v.findViewById(R.id.icona_imageview)
        titoloTextView = v.findViewById(R.id.titolo_textview)
        tableLayout = v.findViewById(R.id.tablelayout)

        val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.BaseInfoView, 0, 0)
        icon = arr.getResourceId(R.styleable.BaseInfoView_icon, 0)
        title = arr.getString(R.styleable.BaseInfoView_title)
        arr.recycle()
    }

}
