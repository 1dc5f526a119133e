/*
 * Lays out in code a centred vertical column with the logo above the name; logo clicks go to an
 * ActionClickListener built on this view, and the tap counter and the listener are public
 * properties.
 */
package it.Bratatix.androidutilsx.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.ActionClickListener
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Header of the about page: the app logo and its name. Seven taps on the logo run
 * on7thTouchLogoListener.
 */
class TopAboutView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val logo = ImageView(context)
    private val nameTextView = TextView(context)
    var logoTouchCount = 0
    var on7thTouchLogoListener: Runnable? = null

    /**
     * Setting appName also updates the visible text; the name stays empty until it is set.
     */
    var appName: String? = null
        set(value) {
            field = value
            nameTextView.text = value
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        logo.setImageResource(R.drawable.ico_raspberry_3)
        logo.setOnClickListener(ActionClickListener(this))
        addView(logo)
        nameTextView.textSize = 20f
        addView(nameTextView)
    }
}
