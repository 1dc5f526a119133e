/*
 * Network info card with three sections, for eth0, wlan0 and lo, each a parent layout holding a
 * table. Each section's setter stores its list and routes it through populateSection. That method
 * hides the section when there is nothing to show and otherwise fills its table through the
 * inherited populateTable. Icon and title come from the BaseInfoView attributes.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TableLayout
import app.rasp.RaspData
import app.terminal.BaseInfoView
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Vista con informazioni di rete di un Raspberry.
 */
class ReteInfoView(context: Context, attrs: AttributeSet?): BaseInfoView(context, attrs) {

    var eth0Data: List<RaspData>? = null
        set(value) {
            field = value
            populateSection(value, eth0Layout, eth0Table)
        }

    var wlan0Data: List<RaspData>? = null
        set(value) {
            field = value
            populateSection(value, wlan0Layout, wlan0Table)
        }

    var loData: List<RaspData>? = null
        set(value) {
            field = value
            populateSection(value, loLayout, loTable)
        }

    /**
     * Tables and parent layouts are paired per interface, and each setter passes its own pair.
     */
    private val eth0Table: TableLayout
    private val wlan0Table: TableLayout
    private val loTable: TableLayout

    private val eth0Layout: LinearLayout
    private val wlan0Layout: LinearLayout
    private val loLayout: LinearLayout

    init {
        val v = LayoutInflater.from(context).inflate(R.layout.view_info_rete, null)
        // Layout params are set here because inflating with no parent leaves the root without
        // them.
        v.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        addView(v)

        iconaImageView = v.findViewById(R.id.icona_imageview)
        titoloTextView = v.findViewById(R.id.titolo_textview)

        eth0Table = v.findViewById(R.id.eth0_tablelayout)
        wlan0Table = v.findViewById(R.id.wlan0_tablelayout)
        loTable = v.findViewById(R.id.lo_tablelayout)

        eth0Layout = v.findViewById(R.id.eth0_parentlayout)
        wlan0Layout = v.findViewById(R.id.wlan0_parentlayout)
        loLayout = v.findViewById(R.id.lo_parentlayout)

        val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.BaseInfoView, 0, 0)
        icon = arr.getResourceId(R.styleable.BaseInfoView_icon, 0)
        title = arr.getString(R.styleable.BaseInfoView_title)
        arr.recycle()
    }


    private fun populateSection(dati: List<RaspData>?, parentLayout: LinearLayout, tableLayout: TableLayout) {
        // Null and empty lists both hide the whole section with GONE, so it takes no space. A
        // section keeps its layout's visibility until its setter first runs.
        if (dati.isNullOrEmpty()) {
            parentLayout.visibility = View.GONE
        } else {
            parentLayout.visibility = View.VISIBLE
            populateTable(dati, tableLayout)
        }
    }

}
