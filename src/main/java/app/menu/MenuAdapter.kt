/*
 * The adapter keeps its own mutable copy of the items. isReorderEnabled follows sortMode, so drags
 * reorder rows only while sorting. In sort mode, clicks do nothing and the drag handle shows. Each
 * move reorders the copy and sets sorted for the caller to read.
 */
package app.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contextmenu.SwipeDragCallback
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Collections

/**
 * The device's functions. In sort mode rows are dragged instead of opened, and sorted records
 * that the order changed.
 */
class MenuAdapter(items: List<MenuItem2>, @JvmField val listener: Listener) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder>(), SwipeDragCallback.ReorderListener {

    /**
     * The constructor list is copied, so reordering never changes the caller's list.
     */
    @JvmField var items: MutableList<MenuItem2> = ArrayList(items)
    @JvmField var sortMode = false
    /**
     * Set by onItemMoved and never cleared in this class.
     */
    var sorted = false

    override val isReorderEnabled: Boolean
        get() = sortMode

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.riga_lista_funzioni, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.textview).setText(item.titleRes)
        holder.itemView.findViewById<ImageView>(R.id.imageview).setImageResource(item.iconRes)
        // The handle's visibility is set only at bind, so rows must be rebound after sortMode
        // changes.
        holder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = if (sortMode) View.VISIBLE else View.GONE
        // sortMode is read when the row is clicked, not when it is bound.
        holder.itemView.setOnClickListener { if (!sortMode) listener.onFunctionClick(item) }
    }

    /**
     * Adjacent swaps shift every item between the two positions by one. For example, moving from 1
     * to 3 swaps (1,2) and then (2,3): the item ends at 3, and the old items at 2 and 3 move up to
     * 1 and 2.
     */
    override fun onItemMoved(primaPosizione: Int, nuovaPosizione: Int) {
        if (primaPosizione < nuovaPosizione) {
            for (i in primaPosizione until nuovaPosizione) Collections.swap(items, i, i + 1)
        } else {
            for (i in primaPosizione downTo nuovaPosizione + 1) Collections.swap(items, i, i - 1)
        }
        // A single move notification matches the shifted list.
        notifyItemMoved(primaPosizione, nuovaPosizione)
        sorted = true
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface Listener {
        fun onFunctionClick(elemento: MenuItem2)
    }
}
