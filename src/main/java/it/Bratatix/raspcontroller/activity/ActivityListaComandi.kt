/*
 * Lists the saved commands for one device and acts on them. A tap either returns the command to
 * the caller or opens ActivityShell with it queued. The edit, delete and duplicate actions change
 * the adapter's list and set orderChanged. onPause writes the whole list back to the storage
 * preferences only when orderChanged is set, and onStart reloads it from CommandStorage, so the
 * saved list is what gets shown each time the screen becomes visible.
 */
package it.Bratatix.raspcontroller.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ads.NativeAdManager
import app.ads.HuaweiAdsManager
import app.commands.Command
import app.commands.CommandAdapter
import app.commands.CommandStorage
import app.commands.CommandSwipeCallback
import app.contextmenu.Device
import app.ui.ActionClickListener
import app.ads2.ListUtils
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.EmptyView
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONArray
import org.json.JSONObject

class ActivityListaComandi : BaseActivity(), CommandAdapter.CommandListener {

    lateinit var dispositivo: Device
    lateinit var gestoreComandi: CommandStorage
    lateinit var listaComandiAdapter: CommandAdapter

    /**
     * When the launch request code is RICHIESTA_SELEZIONA_COMANDO, the command text is returned as
     * the result. Otherwise the shell opens, unless the widget-configuration flag is set, in which
     * case a tap does nothing.
     */
    override fun onCommandSelected(command: Command) {
        if (intent.getIntExtra(REQUEST_CODE_EXTRA, 0) == RICHIESTA_SELEZIONA_COMANDO) {
            val data = Intent()
            data.putExtra("comando", command.command)
            setResult(Activity.RESULT_OK, data)
            finish()
        } else if (!intent.getBooleanExtra(WIDGET_CONFIG_CALLED_EXTRA, false)) {
            val installaDaStoreIntent = Intent(this, ActivityShell::class.java)
            installaDaStoreIntent.putExtra("dispositivo", dispositivo)
            installaDaStoreIntent.putExtra("comando_in_coda", command.command)
            startActivity(installaDaStoreIntent)
        }
    }

    /**
     * id is the chosen action, and pos is the row index in the adapter list; a pos past the end is
     * ignored.
     */
    override fun onCommandMoved(id: Int, pos: Int) {
        val comando : Command? = if (pos < listaComandiAdapter.commands.size) {
            listaComandiAdapter.commands[pos]
        } else {
            null
        }

        if (comando == null)
            return

        when (id) {
            // The edited command replaces the old one at the same position; a null result from the
            // dialog leaves the list unchanged.
            R.id.modifica -> gestoreComandi.showCommandDialog(comando) {
                if (it != null) {
                    listaComandiAdapter.commands.removeAt(pos)
                    listaComandiAdapter.commands.add(pos, it)
                    listaComandiAdapter.notifyItemChanged(pos)

                    listaComandiAdapter.orderChanged = true
                }
            }

            R.id.elimina -> {
                val builder = AlertDialog.Builder(gestoreComandi.context)
                builder.setTitle(R.string.attenzione)
                builder.setMessage(gestoreComandi.context.getString(R.string.avviso_cancellazione, "\"${comando.name}\""))
                builder.setPositiveButton(R.string.elimina) { _, _ ->
                    listaComandiAdapter.commands.removeAt(pos)
                    listaComandiAdapter.notifyItemRemoved(pos)
                    // Rows after the removed one are rebound so their positions match; e.g.
                    // deleting index 1 of 5 rebinds indexes 1 to 3 of the remaining 4.
                    listaComandiAdapter.notifyItemRangeChanged(pos, listaComandiAdapter.commands.size - pos)

                    listaComandiAdapter.orderChanged = true
                    updateEmptyView()
                    invalidateOptionsMenu()
                }
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.create().show()
            }

            R.id.duplica -> {
                // The copy is named "name (n)" using the lowest free n from 2 upward; e.g. with
                // "A" and "A (2)" present, the copy is "A (3)". If every name up to "A (999)" is
                // taken, a millisecond timestamp is used instead.
                val nomiComandi = listaComandiAdapter.commands.map { it.name }
                val nomeOriginale = comando.name
                // first free name of the form "name (n)", falling back to a timestamp
                var numero = 2
                var nomeDuplicato = nomeOriginale
                while (true) {
                    val successivo = numero + 1
                    nomeDuplicato = "$nomeOriginale ($numero)"
                    if (!nomiComandi.contains(nomeDuplicato)) break
                    if (successivo >= 1000) {
                        nomeDuplicato = "$nomeOriginale (${System.currentTimeMillis()})"
                        break
                    }
                    numero = successivo
                }
                // If Command.create returns null, no copy is added.
                val comandoDuplicato = Command.create(nomeDuplicato, comando.command) ?: return
                // The copy goes to the top of the list, and the list scrolls there.
                listaComandiAdapter.commands.add(0, comandoDuplicato)
                listaComandiAdapter.notifyItemInserted(0)
                listaComandiAdapter.notifyChangedFrom(0)

                listaComandiAdapter.orderChanged = true
                findViewById<RecyclerView>(R.id.comandi_recyclerview).scrollToPosition(0)
                invalidateOptionsMenu()
            }
        }
    }

    companion object {
        private const val RICHIESTA_SELEZIONA_COMANDO = 1
        private const val REQUEST_CODE_EXTRA = "request_code"
        private const val WIDGET_CONFIG_CALLED_EXTRA = "widget_config_called"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_comandi)
        setActivityTitle(R.string.lista_comandi)

        dispositivo = intent.getSerializableExtra("dispositivo") as Device
        gestoreComandi = CommandStorage(this)
        listaComandiAdapter = CommandAdapter(this)

        val recyclerView = findViewById<RecyclerView>(R.id.comandi_recyclerview)
        recyclerView.adapter = listaComandiAdapter
        ListUtils.setup(recyclerView)

        val itemTouchHelper = ItemTouchHelper(CommandSwipeCallback(listaComandiAdapter))
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.comandi_recyclerview))

        findViewById<FloatingActionButton>(R.id.aggiungiButton).bringToFront()
        findViewById<FloatingActionButton>(R.id.aggiungiButton).setOnClickListener(ActionClickListener(this))

        supportActionBar?.elevation = 0f
        findViewById<BarDispositivo>(R.id.bar_dispositivo).nomeDispositivo = dispositivo.name

        if (!NativeAdManager.useAdMob) {
            HuaweiAdsManager.getInstance(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // editor.clear() removes every key in these preferences before the list is written. Each
        // command is added as a JSON-encoded string holding "nome" and "valore", and
        // "lista_modificata" is set to true.
        if (listaComandiAdapter.orderChanged) {
            val comandi = listaComandiAdapter.commands
            val jsonArray = JSONArray()
            for (comando in comandi) {
                val json = JSONObject().apply {
                    put("nome", comando.name)
                    put("valore", comando.command)
                }.toString()
                jsonArray.put(json)
            }
            val editor = gestoreComandi.preferences.edit()
            editor.clear()
            editor.putString("json_array_comandi", jsonArray.toString())
            editor.putBoolean("lista_modificata", true)
            editor.apply()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The list layout is set up again after a configuration change.
        ListUtils.setup(findViewById(R.id.comandi_recyclerview))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sort_mode, menu)
        val menuOrdina = menu.findItem(R.id.ordina)
        val menuFine = menu.findItem(R.id.fine)

        if (menuOrdina != null)
            // Sorting is offered only outside reorder mode and only with at least two commands;
            // "fine" appears only while reordering.
            menuOrdina.isVisible = !listaComandiAdapter.reordering && listaComandiAdapter.itemCount > 1

        if (menuFine != null)
            menuFine.isVisible = listaComandiAdapter.reordering

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ordina -> setSortMode(true)
            R.id.fine -> setSortMode(false)
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Replaces the adapter's list with the stored one. After a pause, this is what onPause
        // just saved.
        listaComandiAdapter.commands = gestoreComandi.loadCommands().toMutableList()
        listaComandiAdapter.notifyDataSetChanged()
        updateEmptyView()
        invalidateOptionsMenu()
    }

    fun updateEmptyView() {
        if (listaComandiAdapter.itemCount == 0) {
            findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
        }
    }

    /**
     * Always returns true, so onOptionsItemSelected treats the menu item as handled.
     */
    fun setSortMode(enable: Boolean): Boolean {
        listaComandiAdapter.reordering = enable
        listaComandiAdapter.notifyDataSetChanged()
        invalidateOptionsMenu()
        return true
    }

}
