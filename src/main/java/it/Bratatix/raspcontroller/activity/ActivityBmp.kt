/*
 * Shows live readings from a BMP-family sensor on a remote device reached over SSH, on
 * temperature, pressure, altitude and humidity gauges. Each onStart asks permission to install
 * packages, then an I2cScanTask looks for sensor addresses, which fill a spinner. Picking an
 * address starts a chain of BmpReadTask runs, where each successful reading schedules the next
 * while autoReading stays true. Sea-level pressure and the last address are kept per device as
 * JSON in SharedPreferences, loaded in onCreate and saved in onDestroy. Replaced or destroyed
 * tasks are cancelled and their listener cleared before the reference is dropped.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.contextmenu.Device
import app.listeners.ActivityBmpClickListener
import app.purchase.BmpNotConnectedFailure
import app.purchase.MessageBase
import app.sftp.I2cScanTask
import app.sftp.InstallPermissionDialog
import app.ui.ToastFactory
import app.util.ColorUtils
import app.util.FormatUtils
import app.util.TemperatureConverter
import ads.NativeAdManager
import minevia.BmpReadTask
import minevia.BmpSettings
import minevia.SensorReading
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import kotlinx.android.synthetic.main.activity_bmp.*
import org.json.JSONException
import org.json.JSONObject
import ui.widgets.moveCursorToEnd
import ui.widgets.parseDoubleOrThrow
import ui.widgets.setOnItemSelectedListener
import ui.widgets.setSpinnerItems

/**
 * The activity is itself the scan and read listener, so task results arrive as the callbacks
 * below.
 */
class ActivityBmp : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    I2cScanTask.ScanListener, BmpReadTask.ReadListener {

    /**
     * Read from the intent extra; its name keys both the stored settings and the device bar.
     */
    lateinit var dispositivo: Device
    /**
     * Stays null when the stored JSON fails to parse, so the 1013.25 defaults are used and
     * onDestroy saves nothing.
     */
    private var bmpSettings: BmpSettings? = null

    /**
     * Refreshed on every onStart, so a unit change made elsewhere applies on return.
     */
    private var useFahrenheit: Boolean = false

    private var installTask: I2cScanTask? = null
    private var readTask: BmpReadTask? = null
    /**
     * Set by startReading; cleared on pause or on a failed read, which ends the reading chain in
     * showReading.
     */
    private var autoReading = false

    private var adManager: NativeAdManager? = null
    /**
     * Once showLoadedAd reports true, later readings stop asking for an ad.
     */
    private var adLoaded = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bmp)
        setToolbarTitle(R.string.sensori_bmp)

        // The cast throws if the extra is missing or is not a Device.
        dispositivo = intent.getSerializableExtra("dispositivo") as Device

        swipe_container.setOnRefreshListener(this)
        swipe_container.setColorSchemeColors(ColorUtils.resolveColor(this, R.attr.colorAccent))

        val savedSettings = getSharedPreferences("bmp_settings", Context.MODE_PRIVATE)
        // Keyed by device name, so each device keeps its own settings.
        var json = savedSettings.getString(dispositivo.name, null)

        if (json == null) {
            bmpSettings = BmpSettings(this, dispositivo.name)
        } else {
            bmpSettings = try {
                BmpSettings.fromJson(JSONObject(json), this, dispositivo.name)
            } catch (e: JSONException) {
                null
            }
        }

        pressione_liv_mare_edittext.setText(FormatUtils.formatDecimal(bmpSettings?.seaLevelPressure ?: 1013.25, 0, 2))
        pressione_liv_mare_edittext.moveCursorToEnd()
        // Gauges start at NaN with "-" as the name until the first reading arrives.
        resetGauges()

        supportActionBar?.elevation = 0f

        bar_dispositivo.nomeDispositivo = dispositivo.name

        adManager = NativeAdManager(this)

        bottombar.hideFab()
        piedinature_button.setOnClickListener(ActivityBmpClickListener(this, 0))
        help_button.setOnClickListener(ActivityBmpClickListener(this, 1))
    }

    override fun onStart() {
        super.onStart()
        useFahrenheit = isFahrenheit()
        // Runs on every start, so coming back to the activity rescans and restarts reading.
        checkPermissionsAndLoad()
    }

    private fun checkPermissionsAndLoad() {
        // Kept off while scanning; showReading turns it back on.
        swipe_container.isEnabled = false

        val requiredPackages = mutableListOf("i2c-tools")
        val packages = BmpReadTask.packageNames.toMutableList()
        packages.add("bmp_v6.py")
        requiredPackages += packages

        // The dialog remembers its answer under "permessi_pacchetti_bmp"; refusal closes the
        // activity.
        InstallPermissionDialog(this, "permessi_pacchetti_bmp", requiredPackages).requestPermission { isGranted ->
            if (isGranted) {
                installTask =
                    I2cScanTask(this, SSHManager.getInstance(dispositivo), BmpReadTask.i2cAddresses, this)
                installTask!!.execute()
                // setWaitVisible also invalidates the menu, hiding the reconfigure item while the
                // scan runs.
                setWaitVisible(true)
            } else {
                ToastFactory.makeText(this, R.string.permessi_installazione_pacchetti_non_concessi, Toast.LENGTH_LONG).show()
                finish()
            }
        }

        // The ad request is made whatever the dialog outcome, only when isFeatureEnabled() is
        // false.
        if (!isFeatureEnabled()) adManager?.requestAd(this, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/1111111111", "AD_SLOT_ID_PLACEHOLDER")
    }


    override fun onPause() {
        super.onPause()
        // A task already running still finishes, but showReading will not queue another one.
        autoReading = false
    }

    override fun onDestroy() {
        installTask?.cancel(true)
        installTask?.listener = null
        installTask = null

        readTask?.cancel(true)
        readTask?.listener = null
        readTask = null

        bmpSettings?.apply {
            // A non-positive value is stored as 1013.25; unparsable text already yields 1013.25
            // through pressureLivMare.
            seaLevelPressure = pressureLivMare.takeIf { it > 0 } ?: 1013.25
            lastAddress = selectedAddress
            save()
        }

        adManager?.destroy()

        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // While the scan is RUNNING or a read is configuring, returning false shows no menu at
        // all.
        val isInstallTaskRunning = installTask?.status == AsyncTask.Status.RUNNING
        val isConfiguring = readTask?.configuring == true

        if (!isInstallTaskRunning && !isConfiguring) {
            menuInflater.inflate(R.menu.riconfigura, menu)
            super.onCreateOptionsMenu(menu)
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.riconfigura -> {
                swipe_container.isEnabled = false
                // The old task is detached but not cancelled; the new task reconfigures and reads,
                // reporting straight to this activity.
                readTask?.listener = null

                val sshManager = SSHManager.getInstance(dispositivo)
                readTask = BmpReadTask(this, sshManager, BmpReadTask.ReadMode.RICONFIGURAZIONE_E_LETTURA, selectedAddress, pressureLivMare, this)
                readTask!!.execute()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRefresh() {
        // The pull indicator is dismissed at once; wait_view shows progress instead.
        swipe_container.isRefreshing = false
        checkPermissionsAndLoad()
    }


    override fun onProgress(message: String) {
        wait_view.message = message
    }

    override fun onAddressesFound(addresses: List<String>, error: MessageBase?) {
        setWaitVisible(false)

        if (error == null) {
            if (addresses.isNotEmpty()) {
                // Removing the listener first keeps filling and preselecting from triggering
                // startReading; it is then called exactly once. Example: addresses [a, b] with
                // lastAddress b select index 1.
                indirizzo_spinner.setOnItemSelectedListener(null)
                indirizzo_spinner.setSpinnerItems(addresses)
                val lastAddressIndex = bmpSettings?.lastAddress?.let { addresses.indexOf(it) } ?: -1
                if (lastAddressIndex != -1) indirizzo_spinner.setSelection(lastAddressIndex)
                indirizzo_spinner.setOnItemSelectedListener { startReading() }
                startReading()
            } else {
                // An empty scan is reported as an error with a default BmpNotConnectedFailure.
                showReading(null, BmpNotConnectedFailure(null, 0))
            }
        } else {
            showReading(null, error)
        }
    }

    override fun onReadStarted() {
        setWaitVisible(true)
    }

    /**
     * Reached by reconfigure, by the configure-and-read fallback and by every chained read.
     */
    override fun onReadFinished(reading: SensorReading?, error: MessageBase?) {
        showReading(reading, error)
    }


    private val selectedAddress: String?
        get() = indirizzo_spinner?.selectedItem as? String

    private val pressureLivMare: Double
        get() {
            return try {
                // Any parse failure falls back to the standard 1013.25.
                pressione_liv_mare_edittext.parseDoubleOrThrow()
            } catch (e: Exception) {
                1013.25
            }
        }


    private fun showReading(reading: SensorReading?, error: MessageBase?) {
        setWaitVisible(false)

        if (reading != null) {
            bar_dispositivo.startSpinner()
            setLoadingState(false)

            // Only a BME280 reading shows the humidity card; its gauge is still updated below.
            umidita_cardview.visibility = if (reading.deviceName == "BME280") {
                View.VISIBLE
            } else {
                View.GONE
            }

            textViewNome.text = reading.deviceName

            if (useFahrenheit) {
                // Readings arrive in Celsius; 20 °C shows as 68 °F.
                gauge_temperatura.value = TemperatureConverter.celsiusToFahrenheit(reading.temperature.toDouble()).toFloat()
                gauge_temperatura.unit = "°F"
            } else {
                gauge_temperatura.value = reading.temperature
                gauge_temperatura.unit = "°C"
            }

            gauge_pressione.value = reading.pressure
            gauge_altitudine.value = reading.altitude
            gauge_umidita.value = reading.humidity

            // Chains the next read with a 1000 ms delay; its result returns here through
            // onReadFinished, repeating until autoReading turns false.
            if (autoReading && selectedAddress != null) {
                readTask = BmpReadTask(this, SSHManager.getInstance(dispositivo), BmpReadTask.ReadMode.SOLO_LETTURA, selectedAddress!!, pressureLivMare, this)
                readTask!!.delay = 1000
                readTask!!.execute()
                swipe_container.isEnabled = false
            } else {
                swipe_container.isEnabled = true
                bar_dispositivo.stopSpinner()
            }

            if (!adLoaded) {
                adLoaded = adManager?.showLoadedAd() ?: false
            }
        } else {
            // A null reading with no error just clears the gauges.
            if (error != null) {
                showError(error)
            }

            resetGauges()

            // Any failed read ends the reading chain.
            autoReading = false
            swipe_container.isEnabled = true
            bar_dispositivo.stopSpinner()
        }
    }

    /**
     * Loading shows progressNome in place of the name and puts all four gauges in loading state.
     */
    private fun setLoadingState(isLoading: Boolean) {
        val visibility = if (isLoading) View.VISIBLE else View.GONE
        val placeholderVisibility = if (isLoading) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.textViewNome).visibility = placeholderVisibility
        progressNome.visibility = visibility

        gauge_temperatura.loading = isLoading
        gauge_pressione.loading = isLoading
        gauge_altitudine.loading = isLoading
        gauge_umidita.loading = isLoading
    }

    private fun resetGauges() {
        setWaitVisible(false)
        gauge_temperatura.value = Float.NaN
        gauge_pressione.value = Float.NaN
        gauge_altitudine.value = Float.NaN
        gauge_umidita.value = Float.NaN
        bar_dispositivo.stopSpinner()
        textViewNome.text = "-"
        setLoadingState(false)
    }

    private fun setWaitVisible(visible: Boolean) {
        wait_view.visibility = if (visible) View.VISIBLE else View.GONE
        // Lets onCreateOptionsMenu re-check task state and show or hide the reconfigure item.
        invalidateOptionsMenu()
    }


    private fun startReading() {
        // With no address selected nothing happens and autoReading keeps its value.
        if (selectedAddress != null) {
            autoReading = true

            bar_dispositivo.startSpinner()

            // Cancelling and detaching the previous task keeps its late result from overwriting
            // this read.
            readTask?.let {
                it.cancel(true)
                it.listener = null
            }
            setLoadingState(true)

            // The first read uses its own listener, so a missing reading leads to configuration
            // instead of an error.
            readTask = BmpReadTask(this, SSHManager.getInstance(dispositivo), BmpReadTask.ReadMode.SOLO_LETTURA, selectedAddress!!, pressureLivMare, object : BmpReadTask.ReadListener {
                override fun onProgress(message: String) {
                    wait_view.message = message
                }

                override fun onReadStarted() {
                    setWaitVisible(true)
                }

                override fun onReadFinished(reading: SensorReading?, error: MessageBase?) {
                    if (reading != null) {
                        showReading(reading, error)
                    } else {
                        // No reading yet: configure the sensor, then read again
                        readTask = BmpReadTask(this@ActivityBmp, SSHManager.getInstance(dispositivo), BmpReadTask.ReadMode.CONFIGURAZIONE_E_LETTURA, selectedAddress!!, pressureLivMare, this@ActivityBmp)
                        // This follow-up reports to the activity, so its failure reaches
                        // showError; the first read's error is discarded.
                        readTask!!.execute()
                    }
                }
            })
            readTask!!.execute()
        }
    }
}
