/*
 * Busy indicator with a spinning image and an optional message, drawn above its siblings. The spin
 * starts at construction and is restarted or cleared on every visibility change, so hiding the
 * view stops the animation.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import it.ettoregallina.raspcontroller.huawei.R

class WaitView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wait, this, true)

        // per mostrare la vista in primo piano
        translationZ = 100.toFloat()

        startSpinner()
    }


    fun startSpinner() {
        // One full turn around the image's centre every 800 ms at constant speed, repeated
        // forever. Each call starts a new animation that replaces the current one.
        val animation = RotateAnimation(
                0.toFloat(),
                360.toFloat(),
                Animation.RELATIVE_TO_SELF,
                0.5.toFloat(),
                Animation.RELATIVE_TO_SELF,
                0.5.toFloat()
        ).apply {
            duration = 800
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
        }
        (findViewById<ImageView>(R.id.progress_imageview)).startAnimation(animation)
    }

    /**
     * The setter copies the value into the text view. The stored field is only read back by
     * callers.
     */
    var message: String? = null
        set(message) {
            field = message
            (findViewById<TextView>(R.id.textview)).text = message
        }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            startSpinner()
        } else {
            (findViewById<ImageView>(R.id.progress_imageview)).clearAnimation()
        }
    }
}
