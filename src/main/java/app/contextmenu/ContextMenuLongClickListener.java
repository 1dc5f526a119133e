/*
 * Shows a popup menu when a row in one of three lists is long-pressed: device rows, command rows
 * or widget rows. Each constructor stores a kind tag (0, 1 or 2) with the row's view holder, its
 * adapter and the row position. onLongClick switches on that tag to cast the stored objects back,
 * anchors a PopupMenu to the holder's item view and inflates the same menu resource for all three
 * lists. Menu clicks go to a PopupMenuItemClickListener built from the same adapter and position.
 */
package app.contextmenu;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import app.commands.CommandAdapter;
import app.ixmera.WidgetAdapter;
import it.ettoregallina.raspcontroller.huawei.R;

public final class ContextMenuLongClickListener implements View.OnLongClickListener {
    /**
     * The kind decides which casts onLongClick applies to holder and owner, which are kept as
     * plain Object; only the constructors set it, so it always matches the types they were given.
     */
    public final int kind;
    public final Object holder;
    public final Object owner;
    /**
     * Fixed when the listener is created and passed on unchanged to the menu listener, so the
     * popup reports the row's position as it was at that moment.
     */
    public final int position;

    public ContextMenuLongClickListener(DeviceAdapter.DeviceViewHolder viewHolder, DeviceAdapter adapter, int position) {
        this.kind = 0;
        this.holder = viewHolder;
        this.owner = adapter;
        this.position = position;
    }

    public ContextMenuLongClickListener(CommandAdapter.CommandViewHolder viewHolder, CommandAdapter adapter, int position) {
        this.kind = 1;
        this.holder = viewHolder;
        this.owner = adapter;
        this.position = position;
    }

    public ContextMenuLongClickListener(WidgetAdapter.WidgetViewHolder viewHolder, WidgetAdapter adapter, int position) {
        this.kind = 2;
        this.holder = viewHolder;
        this.owner = adapter;
        this.position = position;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // Every branch returns true, which tells Android the long press was consumed.
        switch (this.kind) {
            case 0: {
                DeviceAdapter deviceAdapter = (DeviceAdapter) this.owner;
                Context context = ((DeviceAdapter.DeviceViewHolder) holder).itemView.getContext();
                PopupMenu popupMenu = new PopupMenu(context, ((DeviceAdapter.DeviceViewHolder) holder).itemView);
                popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(deviceAdapter, this.position));
                popupMenu.getMenuInflater().inflate(R.menu.context_menu_modifica_duplica_elimina, popupMenu.getMenu());
                popupMenu.show();
                return true;
            }
            case 1: {
                CommandAdapter commandAdapter = (CommandAdapter) this.owner;
                Context context = ((CommandAdapter.CommandViewHolder) holder).itemView.getContext();
                PopupMenu popupMenu = new PopupMenu(context, ((CommandAdapter.CommandViewHolder) holder).itemView);
                popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(commandAdapter, this.position));
                popupMenu.getMenuInflater().inflate(R.menu.context_menu_modifica_duplica_elimina, popupMenu.getMenu());
                popupMenu.show();
                return true;
            }
            // Covers kind 2, the widget constructor, and would also catch any other value.
            default: {
                WidgetAdapter widgetAdapter = (WidgetAdapter) this.owner;
                Context context = ((WidgetAdapter.WidgetViewHolder) holder).itemView.getContext();
                PopupMenu popupMenu = new PopupMenu(context, ((WidgetAdapter.WidgetViewHolder) holder).itemView);
                popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(widgetAdapter, this.position));
                popupMenu.getMenuInflater().inflate(R.menu.context_menu_modifica_duplica_elimina, popupMenu.getMenu());
                popupMenu.show();
                return true;
            }
        }
    }
}
