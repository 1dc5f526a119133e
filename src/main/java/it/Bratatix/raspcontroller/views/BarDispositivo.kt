/*
 * Shows a device name beside a progress icon that can spin in place. Setting nomeDispositivo
 * writes straight into the inflated name label. startSpinner and stopSpinner switch an endless
 * rotation of the icon and its visibility, and the spinning flag keeps repeated starts from
 * restarting the animation.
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

class BarDispositivo(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    var nomeDispositivo: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.nome_dispositivo_textview).text = value
        }

    /**
     * Records whether the rotation is running, so a second startSpinner call leaves the current
     * animation alone; only stopSpinner resets it.
     */
    private var spinning = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bar_dispositivo, this, true)
    }

    fun startSpinner() {
        if (!spinning) {
            // A 0.5f pivot relative to the view turns the icon around its own centre; one full
            // turn lasts 1500 ms at constant speed and repeats until clearAnimation.
            val rotateAnimation = RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.duration = 1500
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.repeatCount = Animation.INFINITE
            findViewById<ImageView>(R.id.progress_imageview).startAnimation(rotateAnimation)
        }
        spinning = true
        findViewById<ImageView>(R.id.progress_imageview).visibility = View.VISIBLE
    }

    fun stopSpinner() {
        findViewById<ImageView>(R.id.progress_imageview).clearAnimation()
        spinning = false
        findViewById<ImageView>(R.id.progress_imageview).visibility = View.GONE
    }
}
