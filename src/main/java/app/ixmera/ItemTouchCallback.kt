/*
 * Handles drag-only reordering for a RecyclerView through ItemTouchHelper. Vertical drags are
 * allowed and swiping is off. Whether a long press starts a drag is asked of the listener each
 * time. Every move step goes to the listener with the adapter positions of the dragged and target
 * rows.
 */
package app.ixmera

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ItemTouchCallback(
    val listener: ReorderListener
) : ItemTouchHelper.Callback() {

    /* Classi interne/esterne */

    interface ReorderListener {
        fun isLongPressDragEnabled2(): Boolean

        fun onItemMoved(
            fromPosition: Int,
            toPosition: Int
        )
    }

    /* Metodi di ItemTouchHelper.Callback */

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN

        // Swipe disabilitato
        return makeMovementFlags(dragFlags, 0)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return listener.isLongPressDragEnabled2()
    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        listener.onItemMoved(source.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper that the move was applied, so dragging continues
        // from the new position.
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) { /* no op */
    }
}
