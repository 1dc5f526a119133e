/*
 * Bottom toolbar holding a floating action button and a row of buttons. The constructor inflates
 * the layout and reads three styled attributes: the fab icon, whether to hide the fab, and the
 * orientation of the button row. It then applies them. addView sends every BottomBarButton child,
 * including ones declared in XML, into the inner buttons layout, while other views are added to
 * the bar itself.
 */
package it.Bratatix.raspcontroller.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.terminal.BottomBarButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.ettoregallina.raspcontroller.huawei.R

class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object {

        /**
         * Resource id passed to setImageResource when the XML gives no fab icon.
         */
        const val DEFAULT_FAB_IMAGERESOURCE = 0
    }

    var buttonsOrientation: Int = 0
        set(value) {
            field = value
            findViewById<LinearLayout>(R.id.buttons_layout).orientation = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.bottom_bar, this, true)
        // Raises the bar in Z so it draws above sibling content.
        translationZ = 100F

        val attributi = context.theme.obtainStyledAttributes(attrs, R.styleable.BottomBarHat, 0, 0)
        val fabResource = attributi.getResourceId(1, DEFAULT_FAB_IMAGERESOURCE)
        val nascondiFab = attributi.getBoolean(2, false)
        // Indices are positions in the BottomBarHat styleable. Orientation falls back to 5 when
        // unset and is applied through the buttonsOrientation setter, which updates the inner
        // layout.
        val orientamento = attributi.getInteger(0, 5)
        attributi.recycle()

        if (nascondiFab) {
            hideFab()
        }
        setFabImageResource(fabResource)
        buttonsOrientation = orientamento
    }

    fun hideFab() {
        findViewById<FloatingActionButton>(R.id.bottombar_fab).hide()
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is BottomBarButton) {
            findViewById<LinearLayout>(R.id.buttons_layout).addView(child, index, params)
        } else {
            super.addView(child, index, params)
        }
    }

    fun showFab() {
        findViewById<FloatingActionButton>(R.id.bottombar_fab).show()
    }

    fun setFabImageResource(resId: Int) {
        findViewById<FloatingActionButton>(R.id.bottombar_fab).setImageResource(resId)
    }

    /**
     * The wrapped listener looks up the fab again at click time and hands it to the caller.
     */
    fun setOnFabClickListener(listener: (FloatingActionButton) -> Unit) {
        findViewById<FloatingActionButton>(R.id.bottombar_fab).let {
            it.setOnClickListener {
                listener(findViewById(R.id.bottombar_fab))
            }
        }
    }

}
