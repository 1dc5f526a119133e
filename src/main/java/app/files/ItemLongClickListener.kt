/*
 * Long press shows the checkboxes if they are hidden, toggles the item's selection, syncs the row
 * checkbox and notifies the adapter's listener.
 */
package app.files

import android.view.View
import filemanager.FileItem

/**
 * La pressione prolungata attiva la selezione multipla e seleziona (o deseleziona) l'elemento.
 */
class ItemLongClickListener(
    private val adapter: FileAdapter,
    private val item: FileItem,
    private val holder: FileViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        if (!adapter.checkboxesVisible) adapter.showCheckboxes(true)
        // remove fails only when the item was not selected, so the item is then added.
        if (!adapter.selectedItems.remove(item)) adapter.selectedItems.add(item)
        holder.checkBox.isChecked = adapter.selectedItems.contains(item)
        adapter.listener.onItemClick(item)
        return true
    }
}
