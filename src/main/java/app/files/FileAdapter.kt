/*
 * Backs a file list in a RecyclerView with the shown items, a selection set and a checkbox mode,
 * and filters the list for a search controller. Subclasses create the rows as FileViewHolder
 * subclasses. A bind with no payload runs the holder's full bind, while checkbox payloads update
 * only the checkbox. Search starts with onVisibilityChanged(true), which snapshots items into
 * backupList; each query rebuilds items from that snapshot, and hiding search restores it.
 */
package app.files

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ThemeResolver
import app.resources.ResourceIds
import app.store.SearchController
import filemanager.FileItem
import java.util.Locale

abstract class FileAdapter(
    activity: Activity,
    @JvmField val listener: FileSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SearchController.SearchCallbacks {

    /**
     * Payload sent through notifyItemRangeChanged so that rows update only their checkbox
     * visibility instead of rebinding everything.
     */
    class CheckboxVisibilityPayload {
        var visible = false
    }

    class CheckedPayload {
        var checked = false
    }

    interface FileSelectionListener {
        fun onItemClick(item: FileItem)
        fun onItemLongClick(item: FileItem)
    }

    val colorResolver = ThemeResolver(activity)
    /**
     * Unit labels read from string resources, indexed by the power of 1024 that ListFileAdapter
     * picks for a size.
     */
    val sizeUnits: Array<String> = ResourceIds.ids.map { activity.getString(it) }.toTypedArray()

    var items: MutableList<FileItem> = ArrayList()
    @JvmField val selectedItems = ArrayList<FileItem>()
    @JvmField var checkboxesVisible = false
    /**
     * Non-null only while search is visible; it holds the unfiltered list that every query is
     * filtered from.
     */
    var backupList: MutableList<FileItem>? = null

    /**
     * Matching is a case-insensitive substring test, so query "LOG" keeps "syslog.txt". Filtering
     * the snapshot rather than items lets a shorter query widen the results again.
     */
    override fun onQueryChanged(query: String) {
        val backup = backupList ?: return
        items = if (query.isEmpty()) {
            ArrayList(backup)
        } else {
            backup.filterTo(ArrayList()) {
                it.name.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT))
            }
        }
        notifyDataSetChanged()
    }

    /**
     * If search is hidden before any snapshot was taken, items stays unchanged.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            backupList = ArrayList(items)
        } else {
            backupList?.let {
                items = ArrayList(it)
                backupList = null
            }
        }
    }

    var fileSizes: MutableMap<String, Long>? = null

    val selectedCount: Int get() = selectedItems.size

    /** Shows or hides the checkboxes; hiding them also clears the selection. */
    fun showCheckboxes(show: Boolean) {
        checkboxesVisible = show
        if (!show) selectedItems.clear()
        notifyItemRangeChanged(0, itemCount, CheckboxVisibilityPayload().apply { visible = show })
    }

    /**
     * Selecting copies the current items, so while a search is active only the filtered rows are
     * selected.
     */
    fun selectAll(selectAll: Boolean) {
        if (selectAll) {
            selectedItems.clear()
            selectedItems.addAll(items)
        } else {
            selectedItems.clear()
        }

        val payload = CheckedPayload()
        payload.checked = selectAll
        notifyItemRangeChanged(0, itemCount, payload)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileViewHolder).bind(position)
    }

    /**
     * A non-empty payload list skips bind, so only the checkbox of the row is touched.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val viewHolder = holder as FileViewHolder

        if (payloads.isEmpty()) {
            viewHolder.bind(position)
        } else {
            for (payload in payloads) {
                if (payload is CheckboxVisibilityPayload) {
                    viewHolder.checkBox.visibility =
                        if (payload.visible) View.VISIBLE else View.GONE
                } else if (payload is CheckedPayload) {
                    viewHolder.checkBox.isChecked = payload.checked
                }
            }
        }
        // The checkbox always reflects the current selection state and visibility mode
        val item = items[position]
        viewHolder.checkBox.isChecked = selectedItems.contains(item)
        viewHolder.checkBox.visibility = if (checkboxesVisible) View.VISIBLE else View.GONE
    }
}
