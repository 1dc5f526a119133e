/*
 * Base row holder shared by the grid and list adapters. It finds the checkbox by an id that each
 * subclass supplies, applies hidden-file styling and attaches click listeners for the bound item.
 * Subclass bind methods fill their own views and then call styleItem and bindListeners.
 */
package app.files

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import filemanager.FileItem
import app.listeners.DialogClickListener
import it.ettoregallina.raspcontroller.huawei.R

abstract class FileViewHolder(
    view: View,
    checkBoxResId: Int
) : RecyclerView.ViewHolder(view) {

    abstract fun bind(position: Int)

    companion object {
        const val NONE = 0
    }

    @JvmField val checkBox: CheckBox = itemView.findViewById(checkBoxResId)

    fun styleItem(
        adapter: FileAdapter,
        item: FileItem,
        iconImageView: ImageView,
        primaryTextView: TextView,
        vararg views: TextView,
    ) {
        // Both branches set alpha and colours because holders are recycled. Without that, a hidden
        // item's dimming (alpha 100 of 255) would stay on the next item bound here.
        if (item.isHidden) {
            iconImageView.imageAlpha = 100

            primaryTextView.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.file_nascosto
                )
            )

            for (view in views) {
                view.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.file_nascosto
                    )
                )
            }
        } else {
            iconImageView.imageAlpha = 255

            primaryTextView.setTextColor(
                adapter.colorResolver.resolveColorAttr(android.R.attr.textColorPrimary)
            )

            for (view in views) {
                view.setTextColor(
                    adapter.colorResolver.resolveColorAttr(android.R.attr.textColorSecondary)
                )
            }
        }
    }

    /**
     * New listeners are created on each bind so that they carry the item now shown, not one from
     * an earlier position.
     */
    fun bindListeners(item: FileItem, adapter: FileAdapter) {
        itemView.setOnLongClickListener(ItemLongClickListener(adapter, item, this))
        itemView.setOnClickListener(DialogClickListener(adapter, item, this))
    }
}
