/*
 * Takes the command built in the new-command dialog and puts it first in the adapter's list. It
 * then notifies the adapter, marks the order as changed, scrolls to the top and refreshes the
 * empty view and the options menu.
 */
package app.listeners

import androidx.recyclerview.widget.RecyclerView
import app.commands.Command
import it.Bratatix.raspcontroller.activity.ActivityListaComandi
import it.ettoregallina.raspcontroller.huawei.R

/** Inserts a newly-created custom [Command] at the top of the list. */
class CommandInsertCallback(
    private val activity: ActivityListaComandi) : (Command?) -> Unit {
    override fun invoke(comando: Command?) {
        // A null command leaves the list and the screen untouched.
        if (comando != null) {
            val adapterClass = activity.listaComandiAdapter
            adapterClass.commands.add(0, comando)
            adapterClass.notifyItemInserted(0)
            adapterClass.notifyChangedFrom(0)
            adapterClass.orderChanged = true

            val recyclerView =
                activity.findViewById<RecyclerView>(R.id.comandi_recyclerview)
            recyclerView.scrollToPosition(0)
            activity.updateEmptyView()
            activity.invalidateOptionsMenu()
        }
    }
}
