/*
 * Lists the functions available for one device, lets the user reorder or hide them, and opens an
 * SSH connection before any function is used. onCreate builds a MenuAdapter from the registry
 * items, applying the saved order and dropping hidden ones, then reads the device from the intent
 * and finishes if it is missing. onStart launches a SshConnectTask with the stored host keys
 * whenever the SSH session is not connected, and shows the wait view until it reports back. The
 * two power entries go through a confirmation dialog and report through onResult. onDestroy
 * detaches and cancels both tasks, and the options menu is withheld while either task runs.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickAction
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.contextmenu.Device
import dialogs.DialogUtils
import app.purchase.ErrorMessageTranslator
import app.purchase.MessageBase
import it.Bratatix.androidutilsx.jni.AndroidUtilsNativeLib
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.shell.ShellService
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R
import app.ads2.ListUtils
import app.listeners.CheckedItemListener
import app.listeners.FunzioniConnectionListener
import app.menu.ItemOrderStore
import app.menu.MenuAdapter
import app.menu.MenuItem2
import app.menu.MenuItemRegistry
import org.json.JSONArray
import org.json.JSONException
import app.contextmenu.SwipeDragCallback
import app.sftp.AsyncCommandTask
import app.sftp.SshConnectTask
import app.sftp.SshHostKey
import app.terminal.ToastUtils
import app.ui.ActionClickListener
import kotlin.concurrent.thread

/**
 * Receives list taps through onFunctionClick as the MenuAdapter listener, and command outcomes
 * through onResult as the AsyncCommandTask callback.
 */
class ActivityListaFunzioni : BaseActivity(), MenuAdapter.Listener, AsyncCommandTask.Callback {

    /**
     * Filled in onCreate from the "dispositivo" extra; a null value makes the activity finish, and
     * showConfirmDialog and onStart both check it.
     */
    var device: Device? = null
    var commandTask: AsyncCommandTask? = null
    var hostKeyTask: SshConnectTask? = null
    /**
     * Mirrors adapter.sortMode and decides which of the ordina, fine and ordine_originale menu
     * items are visible.
     */
    var sortEnabled = false
    lateinit var adapter: MenuAdapter
    /**
     * Assigned in onCreate before the adapter is built; the hide dialog and the menu handlers read
     * and write its preferences.
     */
    lateinit var gestoreOrdinamentoElementi: ItemOrderStore

    companion object {
        init {
            // Loads the native library once, when the class is first used, before the
            // AndroidUtilsNativeLib calls in onCreate and onFunctionClick.
            System.loadLibrary("androidutils-native-lib")
        }
    }

    fun showConfirmDialog(titleRes: Int, msgRes: Int, action: AsyncCommandTask.PowerAction) {
        // Without a device there is nothing to send the power command to, so no dialog is shown.
        if (device == null) return

        val builder = AlertDialog.Builder(this).apply {
            setTitle(titleRes)
            setMessage(msgRes)
            setPositiveButton(R.string.continua, ClickAction(this@ActivityListaFunzioni, action))
        }
        DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
    }

    fun showHideFunctionsDialog() {
        val builder = AlertDialog.Builder(this).apply {
            setTitle(R.string.mostra_nascondi_funzioni)
            val funzioni: Array<String> = MenuItemRegistry.items.map {
                getString(it.titleRes)
            }.toTypedArray()

            // Indexes follow registry order, not the saved order. Entry i is true when registry
            // item i is not hidden.
            val selected = BooleanArray(MenuItemRegistry.items.size)
            val hiddenItems = gestoreOrdinamentoElementi.getHiddenItems()
            for (i in funzioni.indices) {
                selected[i] = !hiddenItems.contains(MenuItemRegistry.items[i])
            }

            // The same BooleanArray instance goes to CheckedItemListener and to the OK
            // ClickAction, so both work on one shared set of choices.
            setMultiChoiceItems(funzioni, selected, CheckedItemListener(selected, 2))

            setPositiveButton(
                android.R.string.ok,
                ClickAction(selected, this@ActivityListaFunzioni)
            )
        }

        DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
    }

    override fun onResult(error: MessageBase?) {
        // Hiding the wait view also invalidates the menu, so it can reappear now that the task has
        // finished.
        setWaitVisible(false)
        val msg = if (error == null) {
            getString(R.string.comando_inviato)
        } else {
            ErrorMessageTranslator.instance.describeFailure(error, this)
        }
        ToastUtils.makeTextToast(this, msg, Toast.LENGTH_LONG).show()
        // On failure the activity stays open with the error toast; only a sent command closes it.
        if (error == null) finish()
    }

    fun updateEmptyViews() {
        // Both visibilities depend on itemCount: with 0 items the empty view shows and the list is
        // hidden, otherwise the reverse.
        findViewById<LinearLayout>(R.id.empty_view).visibility =
            if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).visibility =
            if (adapter.itemCount > 0) View.VISIBLE else View.GONE
    }

    fun setWaitVisible(visible: Boolean) {
        findViewById<WaitView>(R.id.wait_view).visibility = if (visible)
            View.VISIBLE else View.GONE
        // Forces onCreateOptionsMenu to run again, so the menu is rebuilt against the current task
        // state.
        invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The list layout setup is applied again after a configuration change this activity
        // handles itself, such as a rotation.
        ListUtils.setup(findViewById(R.id.recyclerView))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_funzioni)
        setToolbarTitle(com.huawei.hms.pay.R.string.app_name)

        if (AndroidUtilsNativeLib.lfrew23FromJNI() > 200) {
            supportFragmentManager.fragments.clear()
        }

        gestoreOrdinamentoElementi = ItemOrderStore(this)
        // The saved order is applied to the full registry, and hidden items are removed
        // afterwards. For example, registry A,B,C with saved order C,A,B and A hidden gives C,B.
        val functions = gestoreOrdinamentoElementi.applySavedOrder(MenuItemRegistry.items)
        val hiddenFunctions = gestoreOrdinamentoElementi.getHiddenItems()

        val visibleFunctions = functions.filter {
            !hiddenFunctions.contains(it)
        }

        adapter = MenuAdapter(visibleFunctions, this@ActivityListaFunzioni)
        ListUtils.setup(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        val callback = SwipeDragCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.recyclerView))

        // Runs before the device check, so the views are consistent even when the activity is
        // about to finish.
        updateEmptyViews()

        // The safe cast gives null for a missing or wrong-typed extra; the return stops the
        // toolbar and bar setup from running without a device.
        device = intent.getSerializableExtra("dispositivo") as? Device
        if (device == null) {
            ToastUtils.makeTextToast(this, "Invalid device", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        val actionBar = supportActionBar
        actionBar?.elevation = 0f

        findViewById<BarDispositivo>(R.id.bar_dispositivo).nomeDispositivo = device?.name

        findViewById<Button>(R.id.mostra_nascondi_button)
            .setOnClickListener(ActionClickListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Returning false keeps the menu from showing while a connection or command is in
        // progress; setWaitVisible triggers this check again.
        if (hostKeyTask?.status == AsyncTask.Status.RUNNING || commandTask?.status == AsyncTask.Status.RUNNING) {
            return false
        }

        menuInflater.inflate(R.menu.sort_mode, menu)
        menuInflater.inflate(R.menu.activity_lista_funzioni, menu)

        // In sort mode only fine and ordine_originale are offered; outside it only ordina is
        // offered.
        menu.findItem(R.id.ordina)?.isVisible = !sortEnabled
        menu.findItem(R.id.fine)?.isVisible = sortEnabled
        menu.findItem(R.id.ordine_originale)?.isVisible = sortEnabled
        return true
    }

    override fun onDestroy() {
        // Ignora il risultato al termine dei task, al momento
        // verranno comunque chiusi
        hostKeyTask?.listener = null
        // cancel(true) may interrupt the running task. The fields are cleared so nothing else in
        // the activity reaches a dead task.
        hostKeyTask?.cancel(true)
        hostKeyTask = null

        commandTask?.callback = null
        commandTask?.cancel(true)
        commandTask = null

        // The SSH session stays open while the shell service runs, because that service may still
        // be using it.
        if (!ShellService.isRunning) {
            // Chiude la connessione SSH se la shell non è in uso
            thread {
                // The session is destroyed on a background thread, off the main thread. With no
                // device the thread simply returns.
                SSHManager.getInstance(device ?: return@thread) .destroy()
            }
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ordina -> {
                sortEnabled = true
                adapter.sortMode = true
                adapter.notifyDataSetChanged()
                invalidateOptionsMenu()
                return true
            }
            R.id.fine -> {
                sortEnabled = false
                adapter.sortMode = false
                adapter.notifyDataSetChanged()

                // The order is saved only if the adapter marks it as changed. It is stored as a
                // JSON array of activityName strings under "lista_ordinata".
                if (adapter.sorted) {
                    val jsonArray = JSONArray()
                    for (item in adapter.items) {
                        jsonArray.put(item.activityName)
                    }
                    gestoreOrdinamentoElementi.preferences.edit()
                            .putString("lista_ordinata", jsonArray.toString()).apply()
                }

                invalidateOptionsMenu()
                return true
            }
            R.id.ordine_originale -> {
                sortEnabled = false
                adapter.sortMode = false
                adapter.notifyDataSetChanged()
                // The full registry is restored, including items hidden earlier, so the list can
                // grow and the empty view needs updating.
                adapter.items = ArrayList(MenuItemRegistry.items)
                adapter.notifyDataSetChanged()
                updateEmptyViews()
                // Clears every key in the store's preferences, not only lista_ordinata.
                gestoreOrdinamentoElementi.preferences.edit().clear().apply()
                invalidateOptionsMenu()
                return true
            }
            R.id.mostra_nascondi_funzioni -> {
                // Leaves sort mode without saving, unlike the fine item, so unsaved reordering is
                // dropped before the dialog opens.
                sortEnabled = false
                adapter.sortMode = false
                adapter.notifyDataSetChanged()
                invalidateOptionsMenu()
                showHideFunctionsDialog()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onStart() {
        super.onStart()

        val d = device
        if (d == null) {
            finish()
            return
        }

        // Host keys are kept as a JSON array of strings under "hosts", and each string is parsed
        // by SshHostKey.fromJson.
        val settings = getSharedPreferences("HostKeys", MODE_PRIVATE)

        if (!SSHManager.getInstance(d).isConnected) {
            // Detaches any earlier task's listener so a stale connection attempt cannot report
            // into the new one.
            hostKeyTask?.listener = null

            val hosts: MutableList<SshHostKey> = ArrayList()
            var json_string = settings.getString("hosts", null)
            // With nothing stored, an empty array is parsed and the task gets no known hosts.
            if (json_string == null) json_string = "[]"

            try {
                val json_array = JSONArray(json_string)
                for (i in 0 until json_array.length()) {
                    val host_key = SshHostKey.fromJson(json_array.getString(i))
                    // Entries that fromJson returns as null are skipped. A JSON error keeps the
                    // hosts parsed before it.
                    host_key?.let { hosts.add(it) }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            hostKeyTask = SshConnectTask(
                this,  //contesto
                d,
                hosts,
                FunzioniConnectionListener(this)
            ).apply {
                // Uses the thread pool so the task does not queue behind other AsyncTasks on the
                // serial executor.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            // The wait view stays up, and the menu stays withheld, until the task's listener
            // reports back.
            setWaitVisible(true)
        }
    }

    override fun onFunctionClick(elemento: MenuItem2) {
        val d = device
        val nomeClasse = elemento.activityName
        when {
            // The two power entries are recognised by their activityName string and need
            // confirmation. Every other entry opens its activity class with the device attached.
            nomeClasse == "ActivityListaFunzioni_spegni" -> {
                showConfirmDialog(R.string.spegni, R.string.vuoi_spegnere, AsyncCommandTask.PowerAction.SPEGNI)
            }
            nomeClasse == "ActivityListaFunzioni_riavvia" -> {
                showConfirmDialog(R.string.riavvia, R.string.vuoi_riavviare, AsyncCommandTask.PowerAction.RIAVVIA)
            }
            else -> {
                val intent = Intent(this@ActivityListaFunzioni, elemento.activityClass).apply {
                    putExtra("dispositivo", d)
                }

                if (elemento.activityClass == ActivityShell::class.java) {
                    // Ferma il service della shell se è collegato a un altro dispositivo
                    if (ShellService.isRunning && d != ShellService.currentDevice) {
                        FirebaseCrashlytics.getInstance().log("onItemClick() -> stop()")
                        ShellService.requestStop(this)
                    }
                }

                // The built intent, with the device extra, is handed to the native library call.
                AndroidUtilsNativeLib.m4s9vxFromJNI(this, intent)
            }
        }
    }
}
