/*
 * Lets ItemTouchHelper drag command rows vertically while the adapter reports reordering mode, and
 * forwards each step to the adapter. Swiping is disabled throughout.
 */
package app.commands

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class CommandSwipeCallback(
    val adapter: ReorderableAdapter) : ItemTouchHelper.Callback() {

    interface ReorderableAdapter {
        fun isReordering(): Boolean
        fun moveItem(from: Int, to: Int)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Drag up and down only, no swipe
        val flags = ItemTouchHelper.UP or ItemTouchHelper.DOWN

        return makeMovementFlags(flags, 0)
    }

    /**
     * Called for each target the drag passes over, so one long drag becomes a series of moves.
     * Returning true tells ItemTouchHelper the adapter has moved the item.
     */
    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.moveItem(source.adapterPosition, target.adapterPosition);
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swipe is disabled
    }

    /**
     * Checked when a long press starts, so a change to the adapter flag takes effect on the next
     * press.
     */
    override fun isLongPressDragEnabled(): Boolean = adapter.isReordering()

    override fun isItemViewSwipeEnabled(): Boolean = false
}
