/*
 * Lets the user reorder a list by long-press dragging rows up or down, with swiping turned off.
 * Dragging is allowed only while the ReorderListener reports isReorderEnabled, and each step of a
 * drag passes the two adapter positions to onItemMoved.
 */
package app.contextmenu

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeDragCallback(private val adapter: ReorderListener) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                0)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return adapter.isReorderEnabled
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition())
        // Returning true tells ItemTouchHelper that the move was applied, so it keeps animating
        // the drag.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}

    interface ReorderListener {
        val isReorderEnabled: Boolean
        fun onItemMoved(primaPosizione: Int, nuovaPosizione: Int)
    }
}
