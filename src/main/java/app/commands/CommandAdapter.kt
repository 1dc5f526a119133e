/*
 * Shows the command list in a RecyclerView and lets the user pick, long-press or reorder entries.
 * The owner fills commands and toggles reordering. While reordering is on, rows show a drag
 * handle, ignore taps and get no context-menu long-click, and CommandSwipeCallback calls moveItem
 * at each drag step. moveItem reorders commands in place, notifies RecyclerView and sets
 * orderChanged. The long-click listener and onCreateContextMenu put the context menu resource on a
 * row.
 */
package app.commands

import android.app.Activity
import android.content.Context
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contextmenu.ContextMenuLongClickListener
import app.util.DeviceUtils
import it.ettoregallina.raspcontroller.huawei.R
import java.util.ArrayList
import java.util.Collections
import kotlin.math.min

class CommandAdapter(
    val listener: CommandListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    CommandSwipeCallback.ReorderableAdapter,
    View.OnCreateContextMenuListener {

    /**
     * This is the backing list, read by position. Assigning a new list does not notify, so the
     * caller must call a notify method afterwards.
     */
    var commands: MutableList<Command> = ArrayList()
    var reordering = false
    /**
     * Every moveItem sets this flag, and nothing in this class clears it.
     */
    var orderChanged = false

    interface CommandListener {
        fun onCommandSelected(command: Command)
        fun onCommandMoved(from: Int, to: Int)
    }

    class CommandViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Shifts the item by repeated adjacent swaps, so the rows in between slide by one. Moving from
     * 1 to 3 on [A,B,C,D] gives [A,C,B,D], then [A,C,D,B].
     */
    override fun moveItem(from: Int, to: Int) {
        if (from < to) {
            var i = from
            while (i < to) {
                Collections.swap(commands, i, i + 1)
                i++
            }
        } else {
            var i = from
            while (i > to) {
                Collections.swap(commands, i, i - 1)
                i--
            }
        }
        notifyItemMoved(from, to)
        /**
         * Every row from the lower index onward is rebound in its current holder, because each
         * long-click listener captures its bind-time position.
         */
        notifyChangedFrom(min(from, to), "position")
        orderChanged = true
    }

    /**
     * Rebinds rows from position to the end. With 5 items and position 2, the count is 3, covering
     * rows 2 to 4. The payload reaches the three-argument bind, whose default falls back to the
     * full bind below.
     */
    fun notifyChangedFrom(position: Int, payload: Any? = null) {
        notifyItemRangeChanged(position, itemCount - position, payload)
    }

    override fun isReordering() = reordering

    override fun getItemCount() = commands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CommandViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.riga_listview_comandi, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CommandViewHolder

        val commandObject = commands[position]

        viewHolder.itemView.findViewById<TextView>(R.id.nomeComandoTextView).text = commandObject.name
        viewHolder.itemView.findViewById<TextView>(R.id.comandoTextView).text = commandObject.command

        if (reordering)
            viewHolder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = VISIBLE
        else
            viewHolder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = GONE

        // The lambda reads reordering at click time rather than bind time, so switching mode stops
        // selection before any rebind. commandObject is the item as of this bind.
        val clickListener = View.OnClickListener {
            if (!reordering)
                listener.onCommandSelected(commandObject)
        }
        viewHolder.itemView.setOnClickListener { clickListener.onClick(it) }

        // While reordering, the row gets no context-menu long-click. Otherwise the listener is
        // built from this holder, this adapter and the bind-time position.
        if (reordering) {
            viewHolder.itemView.setOnLongClickListener(null)
        }
        else {
            val longClickListener = ContextMenuLongClickListener(viewHolder, this, position)
            viewHolder.itemView.setOnLongClickListener { longClickListener.onLongClick(it) }
        }

        // Gestione layout destra-sinistra (RTL)
        val context: Context = viewHolder.itemView.context
        // In right-to-left layouts both text views are right-aligned. Nothing here sets gravity in
        // the other case.
        if (DeviceUtils.isRightToLeft(context)) {
            viewHolder.itemView.findViewById<TextView>(R.id.nomeComandoTextView).gravity =
                Gravity.RIGHT
            viewHolder.itemView.findViewById<TextView>(R.id.comandoTextView).gravity =
                Gravity.RIGHT
        }
    }

    /**
     * Inflates the same menu resource for every row into the given menu. The view's context is
     * used as an Activity to reach its menu inflater.
     */
    override fun onCreateContextMenu(menu: ContextMenu?, view: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        (view?.context as Activity).menuInflater.inflate(R.menu.context_menu_modifica_duplica_elimina, menu)
    }
}
