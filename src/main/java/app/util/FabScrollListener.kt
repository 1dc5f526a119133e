package app.util

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Nasconde il FAB mentre la lista scorre verso il basso e lo mostra quando scorre verso l'alto.
 */
class FabScrollListener(private val fab: FloatingActionButton) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) fab.hide() else if (dy < 0) fab.show()
    }
}
