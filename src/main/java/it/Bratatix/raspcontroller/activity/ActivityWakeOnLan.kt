/*
 * Lists Wake-on-LAN targets for a device reached over SSH. Each onStart runs a
 * PermissionCheckTask. If the check fails without an error, it asks to install the "wakeonlan"
 * package and then starts a WolScanTask; if that request is refused, the activity closes. Both the
 * permission check and the WolScanTask end by hiding the wait view, setting permissionGranted and
 * rebuilding the list from WolRepository, so the wake buttons follow the latest result. The
 * options menu is withheld while a WolScanTask runs, and onDestroy cancels the tasks and detaches
 * their listeners.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Context
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.wol.DatiWol
import it.Bratatix.raspcontroller.ssh.wol.WolRepository
import it.ettoregallina.raspcontroller.huawei.R

import kotlinx.android.synthetic.main.activity_wakeonlan.*

import app.contextmenu.Device
import app.sftp.InstallPermissionDialog
import app.clicks.DispatchClickListener
import app.ui.ActionClickListener
import app.listeners.SaveDialogListener
import app.purchase.MessageBase
import app.terminal.ToastUtils
import app.util.DeviceUtils
import tasks.PermissionCheckTask
import tasks.ScanTask
import tasks.WolScanTask
import ads.NativeAdManager
import ui.widgets.attachScrollFab

class ActivityWakeOnLan : BaseActivity(), WolScanTask.WolTaskListener {

    /**
     * Set from the "dispositivo" extra in onCreate; each SSH task gets its connection from
     * SSHManager for this device.
     */
    lateinit var device: Device
    lateinit var wolManager: WolRepository
    /**
     * Gates every wake button; only the permission callback and onScanResult change it.
     */
    var permissionGranted: Boolean = false
    var permissionTask: PermissionCheckTask? = null
    var wolTask: WolScanTask? = null
    @JvmField var scanTask: ScanTask? = null
    var adManager: NativeAdManager? = null

    override fun updateWaitMessage(message: String) {
        wait_view.message = message
    }

    /**
     * A null error means the scan succeeded. The list is rebuilt in both cases so the buttons pick
     * up the new permission state.
     */
    override fun onScanResult(error: MessageBase?) {
        setWaitVisible(false)
        if(error == null) {
            permissionGranted = true
        } else {
            permissionGranted = false
            showError(error)
        }
        refreshDeviceList()
    }

    fun refreshDeviceList() {
        // The list is always rebuilt from scratch, so deleted or edited entries never leave stale
        // rows.
        layoutListaPc.removeAllViews()
        val listaWol = wolManager.load()
        if(!listaWol.isEmpty()) {
            val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            for(wol in listaWol) {
                // Inflated with attachToRoot false and added below, after the row is fully
                // configured.
                val view = layoutInflater.inflate(R.layout.riga_lista_wol, layoutListaPc, false)
                val nomePcTextView = view.findViewById(R.id.textViewNomePc) as TextView
                nomePcTextView.text = wol.nome
                val macAddressTextView = view.findViewById(R.id.textViewMacAddress) as TextView
                val macAddress = wol.macAddress
                macAddressTextView.text = macAddress
                val wakeButton = view.findViewById(R.id.wakeButton) as Button
                wakeButton.isEnabled = permissionGranted
                // The same listener class gets only the MAC address for the wake button and the
                // whole entry for the menu button.
                wakeButton.setOnClickListener(
                        DispatchClickListener(this, macAddress))
                val menuButton = view.findViewById<ImageView>(R.id.menuButton)
                menuButton.setOnClickListener(
                        DispatchClickListener(this, wol))
                layoutListaPc.addView(view)
            }
        }
        // The ad is loaded only when the feature is not enabled and at least one row exists. An
        // empty list hides the ad again below.
        if(!isFeatureEnabled() && layoutListaPc.childCount > 0)
            adManager?.loadAndShow(this,
                    "ca-app-pub-0000000000000000/0000000000",
                    "ca-app-pub-0000000000000000/1111111111",
                    "ad_slot_placeholder")

        if (layoutListaPc.childCount > 0) {
            empty_view.visibility = View.GONE
        } else {
            empty_view.visibility = View.VISIBLE
            adManager?.hideAd()
        }
    }

    /**
     * A null entry means add mode: empty fields and an "aggiungi" button. Otherwise the fields are
     * prefilled and the button is OK. SaveDialogListener receives both fields and the original
     * entry.
     */
    fun showWolDialog(datiWol: DatiWol?) {
        val builder = AlertDialog.Builder(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.dialog_pc_wol,
                findViewById<ViewGroup>(R.id.layout_root))
        val nomePcEditText = layout.findViewById<View>(R.id.nomePcEditText) as EditText
        val macEditText = layout.findViewById<View>(R.id.macEditText) as EditText
        if (datiWol != null) {
            nomePcEditText.setText(datiWol.nome)
            macEditText.setText(datiWol.macAddress)
        }
        DeviceUtils.applyTint(nomePcEditText, macEditText)
        builder.setView(layout)
        builder.setPositiveButton(
                if (datiWol == null) R.string.aggiungi else android.R.string.ok,
                SaveDialogListener(nomePcEditText, macEditText, datiWol, this))
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.create().show()
    }

    fun setWaitVisible(visible: Boolean) {
        wait_view.visibility = if(visible) View.VISIBLE else View.GONE
        // Makes onCreateOptionsMenu run again, so the menu reflects whether a WolScanTask is
        // currently running.
        invalidateOptionsMenu()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Makes the add button visible again after a configuration change that the activity
        // handles itself.
        aggiungiButton.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wakeonlan)
        setActivityTitle(R.string.wakeonlan)

        // The cast throws if the extra is missing or has another type.
        device = intent.getSerializableExtra("dispositivo") as Device

        aggiungiButton.bringToFront()

        wolManager = WolRepository(this)

        supportActionBar?.apply {
            elevation = 0f
        }

        bar_dispositivo.nomeDispositivo = device.name

        aggiungiButton.setOnClickListener(ActionClickListener(this))
        scrollview.attachScrollFab(aggiungiButton)

        adManager = NativeAdManager(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false shows no menu, so a rescan cannot be requested while a scan is running.
        if(wolTask?.status == AsyncTask.Status.RUNNING) return false
        menuInflater.inflate(R.menu.riconfigura, menu)
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onDestroy() {
        // Each task is cancelled and loses its listener, so no late callback reaches the destroyed
        // activity. The references are then dropped.
        permissionTask?.apply {
            cancel(true)
            listener = null
        }
        permissionTask = null
        wolTask?.apply {
            cancel(true)
            listener = null
        }
        wolTask = null
        scanTask?.apply {
            cancel(true)
            listener = null
        }
        scanTask = null
        adManager?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.riconfigura -> {
                // The old task's listener is cleared before cancelling, so its result can never
                // overwrite the new scan's state. The new task runs on the thread pool with flag
                // true, unlike the install path, which passes false.
                wolTask?.listener = null
                wolTask?.cancel(true)
                val sshConnection = SSHManager.getInstance(device)
                wolTask = WolScanTask(this, sshConnection, true,
                        this).apply {
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every start, so coming back to the screen repeats the package check and the list is
     * rebuilt afterwards.
     */
    override fun onStart() {
        super.onStart()

        val sshConnection = SSHManager.getInstance(device)
        permissionTask = PermissionCheckTask(this, sshConnection,
            object: PermissionCheckTask.PermissionCheckCallback {
                override fun onPermissionChecked(granted: Boolean, error: MessageBase?) {
                    // There are three outcomes. If granted, the list is enabled. If not granted
                    // and there is an error, the error is shown and the list keeps disabled
                    // buttons. If not granted with no error, installing the package is requested.
                    if (!granted) {
                        if(error == null) {
                            InstallPermissionDialog(
                                this@ActivityWakeOnLan,
                                PERMESSI_PACCHETTI_WOL,
                                listOf("wakeonlan")
                            ).requestPermission {
                                // Once the package is accepted, a scan starts and the wait view
                                // stays up, with its message cleared until updateWaitMessage
                                // supplies one.
                                if (it) { // grantedPermissions
                                    val sshConnection2 = SSHManager.getInstance(device)
                                    wolTask = WolScanTask(this@ActivityWakeOnLan,
                                        sshConnection2, false,
                                        this@ActivityWakeOnLan)
                                        .apply {
                                            executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR
                                            )
                                        }
                                    setWaitVisible(true)
                                    wait_view.message = null
                                } else { // notGrantedPermissions
                                    ToastUtils.makeToast(
                                        this@ActivityWakeOnLan,
                                        R.string.permessi_installazione_pacchetti_non_concessi,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    // Refusing the install leaves nothing usable, so the activity
                                    // closes after the toast.
                                    finish()
                                }
                            }
                        } else {
                            setWaitVisible(false)
                            permissionGranted = false
                            showError(error)
                            refreshDeviceList()
                        }
                    } else {
                        setWaitVisible(false)
                        permissionGranted = true
                        refreshDeviceList()
                    }
                }
            }
        ).apply {
            execute()
        }
        // Shown right after the check starts, naming the package being verified; every branch of
        // the callback either hides it or keeps it for the scan.
        setWaitVisible(true)
        wait_view.message = getString(R.string.verifica_pacchetto, "wakeonlan")
    }

    companion object {
        /**
         * Key passed to InstallPermissionDialog together with the package list.
         */
        private const val PERMESSI_PACCHETTI_WOL = "permessi_pacchetti_wol"
    }
}
