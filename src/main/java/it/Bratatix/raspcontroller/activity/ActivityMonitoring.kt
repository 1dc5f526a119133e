/*
 * Shows live CPU, RAM and disk figures for one device, read over SSH, and keeps refreshing them
 * while the screen is in the foreground. onStart calls loadMonitoringData, which clears the views
 * and runs a read-only MonitorTask. If that read fails while the SSH link is still up, the user is
 * asked to allow package installation, and a configure-and-read task runs instead. Each result
 * reaches mostraRisultatiCaricamentoMonitoring, which fills the gauges and starts the next task
 * with a one-second delay, so reads chain one after another. The isMonitoring flag, cleared in
 * onPause, breaks the chain at the next result, and onDestroy cancels the task in flight.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.NativeAdManager
import app.contextmenu.Device
import app.sftp.InstallPermissionDialog
import app.purchase.MessageBase
import info.FilePropertiesDialog
import it.Bratatix.androidutilsx.exceptions.ParametroNonValidoException
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.MonitoringView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R
import model.MessageResPair
import monitor.MonitorData
import monitor.MonitorTask
import app.terminal.ToastUtils
import app.util.ColorUtils
import app.util.DeviceUtils
import app.util.FormatUtils
import app.util.TemperatureConverter

class ActivityMonitoring : BaseActivity(), MonitorTask.Listener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Device to monitor, read from the "dispositivo" intent extra in onCreate; every task gets its
     * SSH manager from SSHManager.getInstance on it.
     */
    private lateinit var dispositivo: Device
    private lateinit var nativeAdsManager: NativeAdManager

    /**
     * Read from isFahrenheit on every onStart, so a unit change made elsewhere applies when the
     * screen comes back.
     */
    private var useFahrenheit = false
    /**
     * Set by loadMonitoringData and by reconfigure, cleared in onPause. When false, the next result stops the read
     * chain instead of scheduling another read.
     */
    private var isMonitoring = false
    /**
     * The task whose results should be shown; before it is replaced, its listener is set to null
     * so an older task still in flight has no listener left to report to.
     */
    private var monitoringTask: MonitorTask? = null
    /**
     * Becomes true once showLoadedAd returns true, so later results stop asking to show the ad;
     * each loadMonitoringData resets it to false.
     */
    private var nativeAdsLoaded = false
    /**
     * Disk views keyed by mount point, reused across reads so the disk gauges update in place
     * instead of being rebuilt every second.
     */
    private var diskViews = HashMap<String, MonitoringView>()

    companion object {
        const val ZERO_VALUE = 0
    }

    /**
     * Callback chiamato quando il caricamento dei dati di monitoraggio è stato effettuato
     */
    override fun onCaricamentoMonitoringCompletato(result: MonitorData?, errore: MessageBase?) {
        // Receives results from tasks created with the activity itself as listener: the chained
        // reads, the reconfigure task and the task started after the install permission is
        // granted.
        mostraRisultatiCaricamentoMonitoring(result, errore)
    }

    /**
     * Mostra il messaggio in [it.Bratatix.raspcontroller.views.WaitView]
     */
    override fun mostraErrore(messaggio: String) {
        findViewById<WaitView>(R.id.wait_view).message = messaggio
    }

    override fun attendere() {
        // Shows the wait view; setWaitVisible also invalidates the options menu.
        setWaitVisible(true)
    }

    /**
     * Avvia il caricamento dei dati di monitoraggio da SSH e mostra i risultati.
     * NB: Richiamare quando l'app va in foreground
     */
    private fun loadMonitoringData() {
        // Set before the first read so that its result is displayed and the chain continues.
        isMonitoring = true
        monitoringTask?.listener = null

        // Views go back to "-" values and empty gauges until the first result arrives.
        resetViews()
        val sshManager = SSHManager.getInstance(dispositivo)
        monitoringTask = MonitorTask(
            this, sshManager, MonitorTask.ReadMode.SOLO_LETTURA,
            object : MonitorTask.Listener {
                override fun onCaricamentoMonitoringCompletato(result: MonitorData?, errore: MessageBase?) {
                    monitoringTask = null
                    // Only this first read has a separate listener; a null result with the
                    // connection open leads to the permission request, while a null result with
                    // the connection down falls to the common path and is shown as an error.
                    if (result == null && sshManager.isConnected) { // se fallisce con la connessione attiva, chiede i permessi per l'installazione dei pacchetti
                        val packages = ArrayList(MonitorTask.requiredPackages)
                        // The monitoring script is requested together with the packages listed by
                        // MonitorTask.
                        packages.add("monitoring_v11.py")

                        InstallPermissionDialog(this@ActivityMonitoring, "permessi_pacchetti_monitoring", packages)
                            .requestPermission { permessiDati ->
                                if (permessiDati && !isFinishing && !isDestroyed) {
                                    // This task reports to the activity itself, so its result
                                    // joins the normal chain instead of coming back to this
                                    // permission path.
                                    monitoringTask = MonitorTask(
                                        this@ActivityMonitoring, sshManager, MonitorTask.ReadMode.CONFIGURAZIONE_E_LETTURA,
                                        this@ActivityMonitoring
                                    )
                                    monitoringTask!!.execute()
                                    setLoadingState(true)
                                } else {
                                    ToastUtils.makeToast(
                                        this@ActivityMonitoring,
                                        R.string.permessi_installazione_pacchetti_non_concessi,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    // Without the permission no reading is done, so the screen
                                    // closes after the toast.
                                    finish()
                                }
                            }
                    } else {
                        // Success, or failure with the connection down, goes to the common display
                        // path, which either shows the data and chains the next read or shows the
                        // error and stops.
                        mostraRisultatiCaricamentoMonitoring(result, errore)
                    }
                }

                override fun mostraErrore(messaggio: String) {
                    findViewById<WaitView>(R.id.wait_view).message = messaggio
                }

                override fun attendere() {
                    setWaitVisible(true)
                }
            }
        )
        // The first read is started without setting delayMs.
        monitoringTask!!.execute()
        setLoadingState(true)

        // Carica e mostra inserzioni native
        nativeAdsLoaded = false
        // Ads load only when isFeatureEnabled returns false; the empty callback ignores load
        // completion, and the ad is shown later from mostraRisultatiCaricamentoMonitoring.
        if (!isFeatureEnabled()) {
            nativeAdsManager.loadAdWithCallback(
                this,
                "ca-app-pub-0000000000000000/1111111111",
                "ca-app-pub-0000000000000000/2222222222",
                "AD_SLOT_ID_PLACEHOLDER_1"
            ) {}
        }
    }

    /**
     * Mostra i dati calcolati in [result] all'interno delle views.
     * Comprende anche l'avvio di un nuovo thread per il caricamento della lettura dati successiva.
     */
    private fun mostraRisultatiCaricamentoMonitoring(result: MonitorData?, errore: MessageBase?) {
        setWaitVisible(false)
        setLoadingState(false)

        // A null result, or a result arriving after onPause, ends the chain: views are cleared,
        // the spinner stops, any error is shown, swipe-to-refresh is enabled again so the user can
        // restart, and no new task is scheduled.
        if (result == null || !isMonitoring) {
            resetViews()
            findViewById<BarDispositivo>(R.id.bar_dispositivo).stopSpinner()
            if (errore != null) {
                showError(errore)
            }
            findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = true
            // Also cleared for a null result, so only a refresh, onStart or reconfigure sets it
            // again.
            isMonitoring = false
            return
        }

        // The format methods of utils can return null; each null is displayed as "-".
        val utils = FilePropertiesDialog(this, 2)

        // CPU
        val cpuPercent = result.cpuUsage
        // Usage below 1 is raised to 1, so 0.4 shows as 1 while 37.5 stays 37.5.
        findViewById<MonitoringView>(R.id.cpu_monitoringview).gaugePercent =
            if (cpuPercent < 1.0f) 1.0f else cpuPercent
        val cpuFrequency = utils.formatMegahertz(result.cpuFreqCurrent)
        val cpuMinFrequency = utils.formatMegahertz(result.cpuFreqMin)
        val cpuMaxFrequency = utils.formatMegahertz(result.cpuFreqMax)
        val temperaturaCpu = result.cpuTemp
        // A NaN temperature gives null, later shown as "-"; in Fahrenheit mode a
        // ParametroNonValidoException from the converter also gives "-".
        val temperaturaCpuS = if (!temperaturaCpu.isNaN()) {
            if (!useFahrenheit) {
                "%s %s".format(FormatUtils.formatDecimal(temperaturaCpu, 1, 1), "\u00B0C")
            } else {
                try {
                    val temperaturaCpuF =
                        TemperatureConverter.celsiusToFahrenheit(temperaturaCpu)
                    "%s %s".format(
                        FormatUtils.formatDecimal(temperaturaCpuF, 1, 1),
                        "\u00B0F"
                    )
                } catch (e: ParametroNonValidoException) {
                    "-"
                }
            }
        } else null

        setCpuValues(
            cpuFrequency ?: "-",
            cpuMinFrequency ?: "-",
            cpuMaxFrequency ?: "-",
            temperaturaCpuS ?: "-"
        )

        // RAM
        val ramPercent = result.ramPercent
        findViewById<MonitoringView>(R.id.ram_monitoringview).gaugePercent = ramPercent

        val memoriaTotale = utils.formatMegabytes(result.ramTotal)
        val memoriaUsata = utils.formatMegabytes(result.ramUsed)
        val memoriaLibera = utils.formatMegabytes(result.ramFree)
        val availableMemory = utils.formatMegabytes(result.ramAvailable)

        setRamValues(
            memoriaTotale ?: "-",
            memoriaUsata ?: "-",
            memoriaLibera ?: "-",
            availableMemory ?: "-"
        )

        // DISCO
        val diskData = result.disks

        // Views are rebuilt only when the disk count changes or no disk list arrives. After
        // resetViews the map is empty, so a first result with two disks finds 2 != 0 and removes
        // the placeholder. An empty list against an empty map leaves the placeholder in place.
        if (diskData == null || diskData.size != diskViews.size) {
            diskViews.clear()
            findViewById<LinearLayout>(R.id.disk_layout).removeAllViews()
        }

        diskData?.let {
            for (disk in diskData) {
                // A known mount point reuses its view; a new one gets a view appended to
                // disk_layout and stored in the map.
                val diskView = if (diskViews.containsKey(disk.mountPoint)) {
                    diskViews[disk.mountPoint]!!
                } else {
                    MonitoringView(this, null).apply {
                        label = getString(R.string.disk)
                        this@ActivityMonitoring.findViewById<LinearLayout>(R.id.disk_layout).addView(this)
                        diskViews[disk.mountPoint] = this
                    }
                }

                diskView.apply {
                    gaugePercent = disk.diskPercent

                    setDiskValues(
                        this, disk.mountPoint,
                        utils.formatGigabytes(disk.diskTotal) ?: "-",
                        utils.formatGigabytes(disk.diskUsed) ?: "-",
                        utils.formatGigabytes(disk.diskFree) ?: "-"
                    )
                }
            }
        }

        // Swipe-to-refresh stays disabled while the chain runs; the stop branch above turns it
        // back on.
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = false

        // Riavvia thread
        findViewById<BarDispositivo>(R.id.bar_dispositivo).startSpinner()
        val sshManager = SSHManager.getInstance(dispositivo)
        // The next read uses the activity as listener and a delayMs of 1000, so reads repeat about
        // once a second for as long as results arrive and isMonitoring stays true.
        monitoringTask = MonitorTask(
            this, sshManager, MonitorTask.ReadMode.SOLO_LETTURA,
            this
        ).apply {
            delayMs = 1000L
        }
        monitoringTask!!.execute()

        // Imposta la visibilita delle annunci nativi
        if (!nativeAdsLoaded) {
            // Tried on each result until showLoadedAd returns true.
            nativeAdsLoaded = nativeAdsManager.showLoadedAd()
        }
    }

    /**
     * Imposta i valori mostrati nella scheda CPU
     */
    private fun setCpuValues(
        currentFrequency: String?,
        minFrequency: String?,
        maxFrequency: String?,
        temperature: String?
    ) {
        // Null arguments are shown as "-"; resetViews passes all nulls.
        val cpuOverview = findViewById<MonitoringView>(R.id.cpu_monitoringview)
        cpuOverview.values = (
            listOf(
                MessageResPair(getString(R.string.frequenza_corrente), currentFrequency ?: "-"),
                MessageResPair(getString(R.string.frequenza_minima), minFrequency ?: "-"),
                MessageResPair(getString(R.string.frequenza_massima), maxFrequency ?: "-"),
                MessageResPair(getString(R.string.temperatura) + getString(R.string.punt_colon), temperature ?: "-")
            )
        )
    }

    /**
     * Imposta i valori mostrati nella scheda dati disco
     */
    private fun setDiskValues(
        view: MonitoringView,
        mountPoint: String?,
        total: String?,
        used: String?,
        free: String?
    ) {
        view.values = (
            listOf(
                MessageResPair(getString(R.string.mountpoint), mountPoint ?: "-"),
                MessageResPair(getString(R.string.total), total ?: "-"),
                MessageResPair(getString(R.string.used), used ?: "-"),
                MessageResPair(getString(R.string.free), free ?: "-")
            )
        )
    }

    /**
     * Imposta i valori mostrati nella scheda dati ram
     */
    private fun setRamValues(
        total: String?,
        used: String?,
        free: String?,
        available: String?
    ) {
        val ramOverview = findViewById<MonitoringView>(R.id.ram_monitoringview)
        ramOverview.values = (
            listOf(
                MessageResPair(getString(R.string.total), total ?: "-"),
                MessageResPair(getString(R.string.used), used ?: "-"),
                MessageResPair(getString(R.string.free), free ?: "-"),
                MessageResPair(getString(R.string.available), available ?: "-")
            )
        )
    }

    /**
     * Resetta le views
     */
    private fun resetViews() {
        // Gauges are set to NaN and all texts to "-" until real data arrives.
        findViewById<MonitoringView>(R.id.cpu_monitoringview).gaugePercent = Float.NaN
        setCpuValues(null, null, null, null)

        findViewById<MonitoringView>(R.id.ram_monitoringview).gaugePercent = Float.NaN
        setRamValues(null, null, null, null)

        // A single placeholder disk view with "-" values is added; it is not stored in diskViews.
        findViewById<LinearLayout>(R.id.disk_layout).removeAllViews()
        MonitoringView(this, null).apply {
            label = getString(R.string.disk)
            setDiskValues(
                this, null, null,
                null, null
            )
            this@ActivityMonitoring.findViewById<LinearLayout>(R.id.disk_layout).addView(this)
        }
        // With the map empty, the next result's disk count differs (unless there are zero disks),
        // which clears the placeholder and rebuilds the layout.
        diskViews.clear()
    }

    /**
     * Imposta se le MonitoringView mostrano animazioni di caricamento
     */
    private fun setLoadingState(loading: Boolean) {
        findViewById<MonitoringView>(R.id.cpu_monitoringview).setLoading(loading)
        findViewById<MonitoringView>(R.id.ram_monitoringview).setLoading(loading)

        // Walks the children of disk_layout from 0 to childCount - 1 and skips any child that is
        // not a MonitoringView. The childCount > 0 guard matters because the loop reads a child
        // before it checks the index.
        findViewById<LinearLayout>(R.id.disk_layout).childCount.let { childCount ->
            if (childCount > 0) {
                var i = 0
                while (true) {
                    findViewById<LinearLayout>(R.id.disk_layout).getChildAt(i++)
                        ?.let { it as? MonitoringView }?.setLoading(loading)
                    if (i >= childCount) break
                }
            }
        }
    }

    /**
     * Imposta se mostrare la [it.Bratatix.raspcontroller.views.WaitView]
     * @param isVisible si/no
     */
    private fun setWaitVisible(isVisible: Boolean) {
        findViewById<WaitView>(R.id.wait_view).visibility = if (isVisible) View.VISIBLE else View.GONE
        // Makes onCreateOptionsMenu run again, so the reconfigure item is hidden or shown to match
        // the task state.
        invalidateOptionsMenu()
    }

    /* Metodi sovrascritti */

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitoring)
        setTitleRes(R.string.cpu_ram_disk_monitoring)

        // The cast throws if the extra is missing or is not a Device.
        dispositivo = intent.getSerializableExtra("dispositivo") as Device
        DeviceUtils.configure(this)
        nativeAdsManager = NativeAdManager(this)

        with(findViewById<SwipeRefreshLayout>(R.id.swipe_container)) {
            this.setOnRefreshListener(this@ActivityMonitoring)
            this.setColorSchemeColors(
                ColorUtils.resolveColor(this@ActivityMonitoring, R.attr.colorAccent)
            )
        }

        supportActionBar?.elevation = 0f
        val barDispositivo = findViewById<BarDispositivo>(R.id.bar_dispositivo)
        barDispositivo.nomeDispositivo = dispositivo.name

        // The wait view starts hidden; attendere shows it.
        setWaitVisible(false)

        // Placeholder state shown before onStart starts the first read.
        resetViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false hides the menu while the current task reports running, so reconfigure
        // cannot be started during a read.
        if (monitoringTask?.running == true) return false
        val inflater = menuInflater
        inflater.inflate(R.menu.riconfigura, menu)
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onPause() {
        super.onPause()
        // The running task is not cancelled; its result arrives, finds isMonitoring false and
        // stops the chain.
        isMonitoring = false
    }

    override fun onDestroy() {
        // The task is cancelled and then detached, so no callback reaches the destroyed activity.
        monitoringTask?.cancel(true)
        monitoringTask?.listener = null
        monitoringTask = null
        nativeAdsManager.destroy()
        super.onDestroy()
    }

    public override fun onStart() {
        super.onStart()
        useFahrenheit = isFahrenheit()
        loadMonitoringData()
    }

    override fun onRefresh() {
        // Hides the swipe indicator at once; progress is then shown by setLoadingState.
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        loadMonitoringData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Reconfigure swaps the current task for a reconfigure-and-read task without resetting
        // views or setting the loading state; its result resumes the normal chain.
        if (item.itemId == R.id.riconfigura) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = false
            isMonitoring = true
            monitoringTask?.listener = null
            val sshManager = SSHManager.getInstance(dispositivo)
            monitoringTask = MonitorTask(
                this, sshManager, MonitorTask.ReadMode.RICONFIGURAZIONE_E_LETTURA,
                this
            )
            monitoringTask!!.execute()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
