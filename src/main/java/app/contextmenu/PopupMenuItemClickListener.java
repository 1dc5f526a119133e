/*
 * Forwards the entry picked in a row's popup menu to the listener of the adapter that owns the
 * row. The kind tag set by the constructor (0 device, 1 command, 2 widget) picks the cast and the
 * callback to use. Each callback receives the menu item id and the row position captured when the
 * popup was built, so the receiving listener decides from the id which action was chosen.
 */
package app.contextmenu;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.commands.CommandAdapter;
import app.ixmera.WidgetAdapter;

public final class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final Object owner;
    public final int position;

    public PopupMenuItemClickListener(DeviceAdapter adapter, int position) {
        this.kind = 0;
        this.owner = adapter;
        this.position = position;
    }

    public PopupMenuItemClickListener(CommandAdapter adapter, int position) {
        this.kind = 1;
        this.owner = adapter;
        this.position = position;
    }

    public PopupMenuItemClickListener(WidgetAdapter adapter, int position) {
        this.kind = 2;
        this.owner = adapter;
        this.position = position;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.kind) {
            case 0: {
                DeviceAdapter deviceAdapter = (DeviceAdapter) this.owner;
                // The device adapter's listener is read directly from a field, while the other two
                // are reached through getters; all three receive the item id first and the
                // position second.
                deviceAdapter.listener.onItemMoved(menuItem.getItemId(), this.position);
                // Returning true marks the menu click as handled.
                return true;
            }
            case 1: {
                CommandAdapter commandAdapter = (CommandAdapter) this.owner;
                commandAdapter.getListener().onCommandMoved(menuItem.getItemId(), this.position);
                return true;
            }
            default: {
                WidgetAdapter widgetAdapter = (WidgetAdapter) this.owner;
                widgetAdapter.getListener().onItemMoved(menuItem.getItemId(), this.position);
                return true;
            }
        }
    }
}
