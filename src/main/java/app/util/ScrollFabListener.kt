package app.util

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** Hides the fab while the content scrolls down and shows it again when it scrolls up. */
class ScrollFabListener(private val fab: FloatingActionButton) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY > oldScrollY) fab.hide() else if (scrollY < oldScrollY) fab.show()
    }
}
