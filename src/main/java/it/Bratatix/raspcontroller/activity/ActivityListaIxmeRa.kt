/*
 * Shows the user widgets saved for one device in a reorderable RecyclerView and lets the user add,
 * edit, delete and open them. onCreate reads the Device from the launching intent, builds a
 * UserWidgetStore for its name and fills the single WidgetAdapter, which holds the list and
 * reports item actions and clicks back through the AdapterListener methods. Adds and edits both go
 * through ActivityUserWidgetConfig under one request code, and the intent action tells them apart
 * in onActivityResult. Each change made here edits adapter.widgets in place and sets
 * adapter.orderChanged, and onPause writes the whole list back to the store only when that flag is
 * set.
 */
package it.Bratatix.raspcontroller.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import it.ettoregallina.raspcontroller.huawei.R

import app.commands.DialogCallbackListener
import dialogs.DialogUtils
import app.contextmenu.Device
import app.ads2.ListUtils
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.BottomBar
import it.Bratatix.raspcontroller.views.VerticalBottomBarButton
import app.ui.ActionClickListener
import app.ixmera.ItemTouchCallback
import app.ixmera.UserWidget
import app.ixmera.UserWidgetStore
import app.ixmera.WidgetAdapter

/**
 * Activity di classe [BaseActivity] che permette di creare nuovi [UserWidget],
 * oppure modificare o eliminare quelli già esistenti.
 */
class ActivityListaIxmeRa : BaseActivity(), WidgetAdapter.AdapterListener {

    //Unico Adaper che gestisce in unica classe widgets e ordine
    private val adapter: WidgetAdapter = WidgetAdapter(this)

    /**
     * Created in onCreate from the device name; the delete path reaches it through let, so with no
     * store no dialog is shown, and onPause reuses its context and deviceName to build the store
     * it saves with.
     */
    private var userWidgetStore: UserWidgetStore? = null
    /**
     * Read from the launching intent in onCreate; the click, action and FAB handlers pass its name
     * or the whole object on, so it must be set before any of them runs.
     */
    private lateinit var dispositivo: Device

    /**
     * Gestisce l'azione scelta per un [UserWidget] della lista (eliminazione o modifica)
     *
     * @param actionId
     * @param position
     */
    override fun onItemMoved(actionId: Int, position: Int) {
        // An index at or beyond the current list size yields null, and the elvis return exits with
        // no action; for example with 3 widgets, position 3 does nothing.
        val userWidget = if(position < adapter.widgets.size) {
            adapter.widgets[position]
        } else {
            null // posizione non presente in lista: nessuna azione
        } ?: return

        when (actionId) {
            R.id.elimina -> {
                userWidgetStore?.let {
                    // The dialog is built on the store's context; deletion happens only in the
                    // positive-button callback, so cancelling leaves both the list and the store
                    // untouched.
                    val builder = AlertDialog.Builder(it.context)
                    builder.setTitle(R.string.attenzione)
                    // The widget name is wrapped in double quotes before it is formatted into the
                    // warning string.
                    val text = it.context.getString(R.string.avviso_cancellazione,
                            "\"${userWidget.name}\"")
                    builder.setMessage(text)

                    builder.setPositiveButton(R.string.elimina,
                            DialogCallbackListener(
                                    {
                                        adapter.run {
                                            widgets.removeAt(position)
                                            notifyItemRemoved(position)
                                            // After the removal, the rows from position to the new
                                            // end are rebound so their positions follow the shift;
                                            // for example deleting index 1 from 5 widgets leaves 4
                                            // and refreshes the range starting at 1 with count 3.
                                            notifyItemRangeChanged(position,
                                                    widgets.size - position)
                                            // Marks the list as changed so that onPause persists
                                            // the deletion; the store itself is not written here.
                                            orderChanged = true

                                            updateEmptyView()
                                            // The menu is rebuilt because the sort item is shown
                                            // only when the adapter has more than one item.
                                            invalidateOptionsMenu()
                                        }

                                    }, 1))
                    // The negative button only dismisses the dialog; it is given no listener.
                    DialogUtils.showWithNegativeButton(builder,
                            android.R.string.cancel, null)
                }
            }
            R.id.modifica -> {
                // Editing sends the serialized widget and its position to the config activity; the
                // position comes back in the result and selects the slot to replace.
                val modifica = Intent(this, ActivityUserWidgetConfig::class.java)
                modifica.action = USERWIDGET_EDIT
                modifica.putExtra("userwidget", userWidget.toJson())
                modifica.putExtra("position", position)
                modifica.putExtra("device_name", dispositivo.name)
                startActivityForResult(modifica, REQUEST_CODE)
            }
        }
    }

    /**
     * Listener per aprire l'Activity [ActivityUserWidget]
     * quando si seleziona un widget dalla lista
     *
     * @param userWidget
     */
    override fun onItemClicked(userWidget: UserWidget) {
        // Opening a widget passes the whole Device and the widget as JSON; no result is requested,
        // so this path never changes the list.
        val i = Intent(this, ActivityUserWidget::class.java)
        i.putExtra("dispositivo", dispositivo)
        i.putExtra("userwidget", userWidget.toJson())
        startActivity(i)
    }

    /**
     * Metodo chiamato su ritorno da altra Activity di classe
     * [ActivityUserWidgetConfig]
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for this activity's request code that carry data are handled;
        // leaving the config screen without a result keeps the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The widget comes back as JSON under the same key used when launching; a null from
            // fromJson makes both branches skip the update.
            val userWidget = UserWidget.fromJson(data
                    .getStringExtra("userwidget"))
            // Add and edit share REQUEST_CODE, so the returned intent must carry one of the two
            // actions; any other action throws.
            when (data.action) {
                USERWIDGET_NEW -> if (userWidget != null) {
                    adapter.run {
                        // New widgets go first, so [A, B] plus C becomes [C, A, B] and every
                        // existing row moves down by one.
                        widgets.add(0, userWidget) // in cima
                        notifyItemInserted(0)
                        notifyChangedFrom(0)
                        orderChanged = true

                        updateEmptyView()
                        invalidateOptionsMenu()
                    }
                }
                USERWIDGET_EDIT -> {
                    // -1 marks a missing position extra, in which case nothing is replaced.
                    val position = data.getIntExtra("position", -1)
                    if (position != -1 && userWidget != null) {
                        userWidget.let {
                            adapter.run {
                                // Removing and then adding at the same index replaces the widget
                                // in place, keeping the list length and the order of the others.
                                widgets.removeAt(position)
                                widgets.add(position, it)
                                notifyItemChanged(position)
                                // Set even though the order is unchanged, because it is the only
                                // flag onPause checks before saving.
                                orderChanged = true
                            }
                        }
                    }
                }
                else -> throw IllegalArgumentException("Action non gestita: " + data.action)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val recyclerView: RecyclerView = findViewById(R.id.ixmera_recyclerview)
        // Applies the same list setup helper used in onCreate again after the configuration
        // change.
        ListUtils.setup(recyclerView)

    }

    //region System
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_ixmera)
        setActivityTitle(R.string.user_widgets)

        // The cast to a non-null Device fails if the extra is missing or of another type, so this
        // activity must be started with a Device under this key.
        dispositivo = intent.getSerializableExtra("dispositivo") as Device
        supportActionBar?.elevation = 0f

        findViewById<BarDispositivo>(R.id.bar_dispositivo).nomeDispositivo = dispositivo.name
        userWidgetStore = UserWidgetStore(this, dispositivo.name) // Widget store


        //Impostazione Adapter
        val recyclerView: RecyclerView = findViewById(R.id.ixmera_recyclerview)
        recyclerView.adapter = adapter

        ListUtils.setup(recyclerView)

        // Riordino degli elementi tramite ItemTouchHelper
        val callback = ItemTouchCallback(adapter)
        // The drag helper works on the same adapter instance the list shows, so moves act on
        // adapter.widgets directly.
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.ixmera_recyclerview))

        // Carica i widgets
        val listaIxmeRa = userWidgetStore!!.loadIxmeRa()
        // Copied into a mutable list because add, edit and delete modify it in place.
        adapter.widgets = listaIxmeRa.toMutableList()
        adapter.notifyDataSetChanged()
        // Called after the adapter is filled because it reads the adapter's item count.
        updateEmptyView()



        // Adding starts the config activity with only the device name; the created widget comes
        // back through onActivityResult with the new action.
        findViewById<BottomBar>(R.id.bottombar).setOnFabClickListener {
            val aggiungi = Intent(this@ActivityListaIxmeRa, ActivityUserWidgetConfig::class.java)
            aggiungi.action = USERWIDGET_NEW
            aggiungi.putExtra("device_name", dispositivo.name)
            startActivityForResult(aggiungi, REQUEST_CODE)
        }

        findViewById<VerticalBottomBarButton>(R.id.help_user_widget_button).setOnClickListener(
                ActionClickListener(this))
    }

    //endregion

    //Mostra la voce per ordinare i widget oppure quella per terminare l'ordinamento
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sort_mode, menu)
        val ordina_item = menu.findItem(R.id.ordina)
        val fine_item = menu.findItem(R.id.fine)
        if(ordina_item != null) {
            // Sorting is offered only outside reorder mode and with at least two items; with a
            // single widget and reorder off, neither menu item is visible.
            ordina_item.isVisible = !adapter.reorderEnabled && adapter.itemCount > 1
        }
        if(fine_item != null) {
            // The two items appear alternately, so tapping one swaps it for the other once the
            // menu is rebuilt.
            fine_item.isVisible = adapter.reorderEnabled
        }

        return true
    }


    //Metodo onOptionsItemSelected per ordinare in base a menu premuto
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ordina -> {
                adapter.run {
                    // Reorder mode is a flag on the adapter; every row is rebound so it reflects
                    // the flag, and the menu is invalidated so the sort and done items swap.
                    reorderEnabled = true
                    notifyDataSetChanged()
                    invalidateOptionsMenu()
                }
                true
            }
            R.id.fine -> {
                adapter.run {
                    reorderEnabled = false
                    notifyDataSetChanged()
                    invalidateOptionsMenu()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    //Al cambiamento di ordine degli widget salva la nuova configurazione
    override fun onPause() {
        // Saves only when a change was made since the adapter was filled; the flag is not cleared
        // here, so each later pause saves again.
        if (adapter.orderChanged) {
            userWidgetStore?.let {
                // A new store for the same context and device name is given the adapter's current
                // list and then saved.
                val store = UserWidgetStore(it.context, it.deviceName)
                store.widgets = adapter.widgets
                store.save()
            }
        }
        super.onPause()
    }


    /**
     * Mostra la vista per la lista vuota se non ci sono widget,
     * altrimenti la nasconde
     */
    private fun updateEmptyView() {
        // Reads the adapter's count, so it has to run after each change to the list and its
        // notifications.
        if (adapter.itemCount == 0)
            findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
    }

    companion object {
        /**
         * One request code serves both add and edit; the intent action separates them in
         * onActivityResult.
         */
        private const val REQUEST_CODE: Int = 0x01

        /**
         * Action values set on the outgoing intents and compared with the action of the result
         * intent.
         */
        private const val USERWIDGET_NEW = "new"
        private const val USERWIDGET_EDIT = "edit"
    }
}
