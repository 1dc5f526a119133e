/*
 * Holds a horizontal scroll view containing the path layout, together with a listener to be told
 * which path string was selected.
 */
package filemanager

import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView

import it.ettoregallina.raspcontroller.huawei.R

class PathBar(val scrollView: HorizontalScrollView, val listener: PathListener) {
    val pathLayout: ViewGroup = scrollView.findViewById(R.id.path_layout)

    init {
        val btnHome = scrollView.findViewById<ImageView>(R.id.image_view_icona)
    }

    /**
     * Receives the selected path string.
     */
    interface PathListener {
        fun onPathSelected(path: String)
    }
}
