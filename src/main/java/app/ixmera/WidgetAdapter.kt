/*
 * Shows the user's widgets as rows of a RecyclerView and allows drag reordering while
 * reorderEnabled is set. The adapter is the ItemTouchCallback listener: the callback asks it
 * whether long-press drag is on and reports each move step. The adapter applies each step to
 * widgets in place and sets orderChanged for the caller to check. In normal mode a row click goes
 * through DispatchClickListener and a long press opens a context menu. In reorder mode the
 * long-press listener is removed and a swap icon is shown.
 */
package app.ixmera

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.clicks.DispatchClickListener
import app.contextmenu.ContextMenuLongClickListener
import app.util.DeviceUtils
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Collections
import kotlin.math.min

class WidgetAdapter(val listener: AdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchCallback.ReorderListener {

    var widgets: MutableList<UserWidget> = ArrayList()
    var reorderEnabled: Boolean = false

    var orderChanged: Boolean = false

    interface AdapterListener {
        fun onItemClicked(widget: UserWidget)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }

    override fun isLongPressDragEnabled2(): Boolean {
        return reorderEnabled
    }

    /**
     * Moves the item by successive adjacent swaps, which shifts each row in between by one place.
     * For example, a move from 1 to 3 swaps (1,2) and then (2,3), which turns A B C D into A C D
     * B.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition)
                Collections.swap(widgets, i, i + 1)
        } else {
            for (i in fromPosition downTo toPosition + 1)
                Collections.swap(widgets, i, i - 1)
        }
        notifyItemMoved(fromPosition, toPosition)
        // Every position from the lower index on has shifted, so those rows are rebound in their
        // current holders and their long-click listeners capture the new positions.
        notifyChangedFrom(min(fromPosition, toPosition), "position")
        orderChanged = true
    }

    /**
     * Refreshes from startPosition to the end of the list; startPosition equal to size gives an
     * empty range. A payload rebinds the rows in their current holders.
     */
    fun notifyChangedFrom(startPosition: Int, payload: Any? = null) {
        notifyItemRangeChanged(startPosition, widgets.size - startPosition, payload)
    }

    class WidgetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = widgets.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val widgetViewHolder = holder as WidgetViewHolder
        val widget = widgets[position]

        widgetViewHolder.itemView.findViewById<TextView>(R.id.nome_textview).text = widget.name
        // Visibility is set in both branches on every bind because holders are recycled, and an
        // icon left visible by an earlier row must be reset.
        if (reorderEnabled)
            widgetViewHolder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = View.VISIBLE
        else
            widgetViewHolder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = View.GONE
        widgetViewHolder.itemView.setOnClickListener(DispatchClickListener(this, widget))
        if (reorderEnabled)
            widgetViewHolder.itemView.setOnLongClickListener(null)
        else
            widgetViewHolder.itemView.setOnLongClickListener(ContextMenuLongClickListener(widgetViewHolder, this, position))

        if (DeviceUtils.isRightToLeft(widgetViewHolder.itemView.context))
            widgetViewHolder.itemView.findViewById<TextView>(R.id.nome_textview).gravity = Gravity.RIGHT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.riga_listview_ixmera, parent, false)
        return WidgetViewHolder(view)
    }
}
