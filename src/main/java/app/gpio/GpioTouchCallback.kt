/*
 * Adapts ItemTouchHelper to drag-only vertical reordering with swipe turned off. Each move step is
 * forwarded to a ReorderListener, which also decides whether long-press dragging is active at that
 * moment.
 */
package app.gpio

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class GpioTouchCallback(private val listener: ReorderListener) : ItemTouchHelper.Callback() {

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean {
        return listener.isDragEnabled()
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, src: RecyclerView.ViewHolder, dst: RecyclerView.ViewHolder): Boolean {
        // Called for each step of a drag with the current adapter positions; returning true tells
        // ItemTouchHelper the move was applied.
        listener.onItemMoved(src.adapterPosition, dst.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // no swipe
    }

    /**
     * Implemented by the owner of the list, which reorders its data and decides when dragging is
     * allowed.
     */
    interface ReorderListener {
        fun isDragEnabled(): Boolean
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }
}
