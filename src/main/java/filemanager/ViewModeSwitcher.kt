/*
 * Switches a RecyclerView between list, small list and grid layouts by setting its layout manager,
 * divider decoration and adapter together. setViewMode is the entry point; it ignores a repeat of
 * the current mode and throws for an unknown code. The grid column count is derived from screen
 * density, size class and orientation.
 */
package filemanager

import android.app.Activity
import android.content.res.Configuration
import android.util.DisplayMetrics

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.files.FileAdapter
import app.files.GridFileAdapter
import app.files.ListFileAdapter
import app.files.SmallListFileAdapter
import androidx.recyclerview.widget.DividerItemDecoration

import kotlin.math.roundToInt

/**
 * Classe che si occupa di impostare la modalità di visualizzazione dei file
 */
class ViewModeSwitcher(val recyclerView: RecyclerView, val listener: FileAdapter.FileSelectionListener) {
    /**
     * The view's context must be an Activity; otherwise the cast throws ClassCastException at
     * construction.
     */
    val activity = recyclerView.context as Activity
    /**
     * -1 matches no mode, so the first setViewMode call always applies.
     */
    var viewMode = -1
        private set
    /**
     * A single decoration instance lets the other modes remove the exact object that LIST_VIEW
     * added.
     */
    val decoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)

    fun setViewMode(mode: Int) {
        if (mode == viewMode) return

        val adapter = when (mode) {
            LIST_VIEW -> {
                recyclerView.layoutManager =
                    LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.VERTICAL }
                // The early return on an unchanged mode keeps this from adding the divider twice
                // in a row.
                recyclerView.addItemDecoration(decoration)
                ListFileAdapter(activity, listener)
            }

            SMALL_LIST_VIEW -> {
                recyclerView.layoutManager =
                    LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.VERTICAL }
                recyclerView.removeItemDecoration(decoration)
                SmallListFileAdapter(activity, listener)
            }

            GRID_VIEW -> {
                // Numero di colonne in base a densità, dimensione e orientamento dello schermo
                var sf: Float = 0f
                // Base column count: 4 for low, medium and high density, and 5 for TV and every
                // other density.
                when (recyclerView.context.resources.displayMetrics.densityDpi) {
                    DisplayMetrics.DENSITY_LOW -> sf = 4f
                    DisplayMetrics.DENSITY_MEDIUM -> sf = 4f
                    DisplayMetrics.DENSITY_TV -> sf = 5f
                    DisplayMetrics.DENSITY_HIGH -> sf = 4f
                    else -> sf = 5f
                }

                var factor: Float = 1.0f
                // Scales the base by screen size class; an undefined size leaves the factor at
                // 1.0.
                when (recyclerView.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
                    Configuration.SCREENLAYOUT_SIZE_SMALL -> factor = 0.75f
                    Configuration.SCREENLAYOUT_SIZE_NORMAL -> factor = 1.0f
                    Configuration.SCREENLAYOUT_SIZE_LARGE -> factor = 1.5f
                    Configuration.SCREENLAYOUT_SIZE_XLARGE -> factor = 1.8f
                }
                sf *= factor

                // Landscape widens the grid by 1.6; for example, an xhdpi normal screen in
                // landscape gives 5 × 1.0 × 1.6 = 8 columns, and small hdpi portrait gives 4 ×
                // 0.75 = 3.
                when (recyclerView.context.resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> factor = 1f
                    Configuration.ORIENTATION_LANDSCAPE -> factor = 1.6f
                    else -> factor = 1f
                }
                sf *= factor

                // roundToInt rounds to the nearest column count, so a large mdpi landscape screen
                // gives 4 × 1.5 × 1.6 = 9.6, rounded to 10.
                recyclerView.layoutManager =
                    GridLayoutManager(activity, sf.roundToInt(), LinearLayoutManager.VERTICAL, false)
                recyclerView.removeItemDecoration(decoration)
                GridFileAdapter(activity, listener)
            }

            else -> {
                // Throwing here happens before the adapter or viewMode changes, and the layout
                // manager and decoration are also left as they were.
                throw IllegalArgumentException("Tipo visualizzazione non gestita: $mode")
            }
        }
        // Each switch creates a fresh adapter instance.
        recyclerView.adapter = adapter
        // Recorded only after the switch succeeded.
        viewMode = mode
    }

    companion object {
        const val LIST_VIEW = 0
        const val SMALL_LIST_VIEW = 1
        const val GRID_VIEW = 2
    }
}
