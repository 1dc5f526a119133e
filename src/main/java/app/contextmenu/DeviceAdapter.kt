/*
 * Shows the saved devices in a RecyclerView and lets the user reorder them by dragging. In normal
 * mode each row shows a chevron, a tap reports the device to the listener and a long press opens
 * the context menu. In reorder mode the row shows a swap icon and long press is left free for
 * SwipeDragCallback, which reads isReorderEnabled and calls onItemMoved. Moves change devices in
 * place, rebind the affected rows and set orderChanged.
 */
package app.contextmenu

import android.app.Activity
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DeviceUtils
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Collections

class DeviceAdapter(@JvmField val listener: DeviceListener) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>(), SwipeDragCallback.ReorderListener, View.OnCreateContextMenuListener {
    /**
     * Backing list for the rows; code that replaces or changes it has to notify the adapter
     * itself.
     */
    var devices: MutableList<Device> = ArrayList()
    @JvmField var reorderMode: Boolean = false
    override val isReorderEnabled: Boolean
        get() = this.reorderMode

    /**
     * Set by every move and never cleared in this class.
     */
    var orderChanged = false

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val dispositivo = devices[position]

        holder.itemView.findViewById<TextView>(R.id.nome_textview).text = dispositivo.name
        holder.itemView.findViewById<TextView>(R.id.ip_textview).text = dispositivo.ipAddress

        if (reorderMode) {
            holder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.chevron_imageview).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.swap_imageview).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.chevron_imageview).visibility = View.VISIBLE
        }

        // The click lambda captures the device bound here, so a recycled row reports the device it
        // currently shows.
        holder.itemView.setOnClickListener { listener.onDeviceSelected(dispositivo) }
        // Clearing the long-click listener in reorder mode lets a long press start a drag instead
        // of the context menu; the listener created otherwise keeps the position as of this bind.
        if (reorderMode) {
            holder.itemView.setOnLongClickListener(null)
        } else {
            holder.itemView.setOnLongClickListener(ContextMenuLongClickListener(holder, this, position))
        }

        val context = holder.itemView.context
        if (DeviceUtils.isRightToLeft(context)) {
            holder.itemView.findViewById<TextView>(R.id.nome_textview).gravity = Gravity.RIGHT
            holder.itemView.findViewById<TextView>(R.id.ip_textview).gravity = Gravity.RIGHT
        }
    }

    /**
     * The view's context has to be an Activity; a null view or any other context type makes the
     * cast throw.
     */
    override fun onCreateContextMenu(contextMenu: ContextMenu?, view: View?, contextMenuInfo: ContextMenu.ContextMenuInfo?) {
        (view?.getContext() as Activity).getMenuInflater().inflate(R.menu.context_menu_modifica_duplica_elimina, contextMenu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.riga_lista_dispositivi, parent, false)
        return DeviceViewHolder(view)
    }

    /**
     * Rebinds every row from position to the end. For example, position 2 with 5 devices refreshes
     * 3 rows (2 to 4). A payload rebinds the rows in their current holders.
     */
    fun refreshFrom(position: Int, payload: Any? = null) {
        notifyItemRangeChanged(position, devices.size - position, payload)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Adjacent swaps shift the items in between by one: moving 1 to 3 swaps (1,2) then (2,3),
        // so the item lands at 3 and the old items 2 and 3 move up to 1 and 2.
        if (fromPosition < toPosition) {
            for (i in fromPosition..<toPosition) {
                Collections.swap(this.devices, i, i + 1)
            }
        } else {
            // Moving up the list runs the other way: 3 to 1 swaps (3,2) then (2,1).
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(this.devices, i, i - 1)
            }
        }

        notifyItemMoved(fromPosition, toPosition)
        // The long-click listeners captured their position at bind time, so every row from the
        // lower index onward is rebound in its current holder.
        refreshFrom(Math.min(fromPosition, toPosition), "position")
        this.orderChanged = true
    }

    /**
     * Holds no view references; onBindViewHolder looks each view up by id on every bind.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface DeviceListener {
        fun onDeviceSelected(dispositivo: Device)
        fun onItemMoved(primaPosizione: Int, nuovaPosizione: Int)
    }
}
