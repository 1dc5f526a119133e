/*
 * Reads temperature and humidity from a DHT sensor on a remote device over SSH and shows them on
 * two gauges. A read starts in onStart (after an earlier success), from the floating button or
 * from a swipe, using a read-only DhtReadTask that reports to DhtTaskListener. If that read fails
 * while the session is connected, the listener asks permission to install packages and then runs a
 * configure-and-read task. Results reach handleReading, which updates the gauges and, while
 * autoRefresh holds, chains another read. Pin and sensor choices live in DeviceSettings, which is
 * loaded from preferences keyed by device name and saved in onDestroy.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.contextmenu.Device
import app.gpio.GpioPin
import app.purchase.MessageBase
import app.sftp.InstallPermissionDialog
import app.terminal.ToastUtils
import app.ui.ActionClickListener
import app.util.ColorUtils
import app.util.TemperatureConverter
import ads.NativeAdManager
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import kotlinx.android.synthetic.main.activity_dht.*
import org.json.JSONException
import org.json.JSONObject
import sensor.dht.DeviceSettings
import sensor.dht.DhtReadTask
import sensor.dht.Reading
import ui.widgets.setOnItemSelectedListener
import ui.widgets.setSpinnerItems
import ui.widgets.setSpinnerStrings

class ActivityDHT : BaseActivity(), DhtReadTask.ReadListener, SwipeRefreshLayout.OnRefreshListener
{
    // Read from the "dispositivo" extra; its name keys the stored settings and it selects the
    // SSHManager instance.
    private lateinit var device: Device
    private var useFahrenheit = false

    private var settings: DeviceSettings? = null
    private var dhtTask: DhtReadTask? = null

    private var adManager: NativeAdManager? = null
    private var adShown = false

    // Set true only after a successful reading, so onStart restarts reading only when a previous
    // read worked.
    private var dataLoaded = false
    private val gpioPins = GpioPin.gpios
    private val sensors = DhtReadTask.SensorModel.values()

    // Decides whether handleReading chains the next read; startReading sets it, and onPause and
    // resetViews clear it, which ends the loop after the pending read.
    var autoRefresh = true

    // Chained, reconfigure and post-install reads report here directly and skip the package prompt
    // in DhtTaskListener.
    override fun onReadingResult(result: Reading?, error: MessageBase?)
    {
        handleReading(result, error)
    }

    override fun onProgress(message: String)
    {
        wait_view.message = message
    }

    override fun onReadStart()
    {
        setWaitVisible(true)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dht)
        setActivityTitle(R.string.dht11)

        device = intent.getSerializableExtra("dispositivo") as Device

        swipe_container.setOnRefreshListener(this)
        swipe_container.setColorSchemeColors(ColorUtils.resolveColor(this, R.attr.colorAccent))

        resetViews()

        supportActionBar?.elevation = 0f

        bar_dispositivo.nomeDispositivo = device.name

        //impostazioni
        val nomeDispositivo = device.name
        val preferenceManager = getSharedPreferences("device_settings", Context.MODE_PRIVATE)
        val impostazioniString = preferenceManager.getString(nomeDispositivo, null)
        // No stored entry gives default settings; unparseable JSON leaves settings null, so the
        // later settings?. writes and save are skipped.
        settings = if (impostazioniString == null)
            DeviceSettings(this, nomeDispositivo)
        else
        {
            try
            {
                DeviceSettings.fromJson(JSONObject(impostazioniString), this, nomeDispositivo)
            } catch (e: JSONException)
            {
                null
            }
        }

        gpioSpinner.setSpinnerItems(GpioPin.gpioNames)
        // indexOfFirst returns -1 when no pin matches or settings is null, so the first pin is
        // selected.
        val indice = gpioPins.indexOfFirst { it.number == settings?.numGpioDht }
        gpioSpinner.setSelection(if (indice >= 0) indice else 0)
        gpioSpinner.setOnItemSelectedListener {
            settings?.numGpioDht = gpioPins[it].number
            // The listener is cleared before cancelling so a late result from the old pin cannot
            // update the views; resetViews then stops auto refresh.
            dhtTask?.listener = null
            dhtTask?.cancel(true)
            resetViews()
        }
        sensoreSpinner.setSpinnerStrings(*DhtReadTask.SensorModel.names)
        val indice2 = sensors.indexOfFirst { it.code == settings?.sensoreDht }
        sensoreSpinner.setSelection(if (indice2 >= 0) indice2 else 0)
        sensoreSpinner.setOnItemSelectedListener {
            settings?.sensoreDht = sensors[it].code
            dhtTask?.listener = null
            dhtTask?.cancel(true)
            resetViews()
        }


        bottombar.setOnFabClickListener { startReading() }

        piedinature_button.setOnClickListener(ActionClickListener(this))

        adManager = NativeAdManager(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        // Returning false hides the menu while a task runs; setWaitVisible calls
        // invalidateOptionsMenu, so this is checked again when the wait view changes.
        if (dhtTask?.running == true) return false
        menuInflater.inflate(R.menu.riconfigura, menu)
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == R.id.riconfigura)
    {
        bottombar.showFab()
        swipe_container.isEnabled = false

        dhtTask?.listener = null
        // The activity is the listener here, so a failed reconfiguration goes straight to
        // handleReading.
        dhtTask = DhtReadTask(
            context = this,
            sshManager = SSHManager.getInstance(device),
            sensor = selectedSensor(),
            pinNumber = selectedGpio(),
            mode = DhtReadTask.ReadMode.RICONFIGURAZIONE_E_LETTURA,
            listener = this
                                 )
        dhtTask?.execute()
        true
    }
    else super.onOptionsItemSelected(item)

    override fun onDestroy()
    {
        // Settings are written only here, so spinner changes persist when the activity is
        // destroyed.
        settings?.save()
        dhtTask?.cancel(true)
        dhtTask?.listener = null
        dhtTask = null
        adManager?.destroy()
        super.onDestroy()
    }

    override fun onPause()
    {
        super.onPause()
        autoRefresh = false
    }

    override fun onStart()
    {
        super.onStart()
        // Read on every start so a changed unit preference applies on return.
        useFahrenheit = isFahrenheit()
        if (dataLoaded) startReading()
        if (!isFeatureEnabled()) adManager?.loadAndShow(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                "ca-app-pub-0000000000000000/1111111111",
                "AD_SLOT_ID"
                                                       )
    }

    // The spinner position indexes gpioPins directly, so the spinner items must keep the order of
    // gpioPins.
    private fun selectedGpio() = gpioPins[gpioSpinner.selectedItemPosition].number

    private fun selectedSensor() = sensors[sensoreSpinner.selectedItemPosition].code

    // Shows loading state and disables the swipe while reading; DhtTaskListener is used so a first
    // failure on a live connection can lead to the install prompt.
    private fun startReading()
    {
        autoRefresh = true
        bottombar.showFab()
        swipe_container.isEnabled = false
        bar_dispositivo.startSpinner()
        gauge_temperatura.loading = true
        gauge_umidita.loading = true

        dhtTask?.listener = null
        val sshManager = SSHManager.getInstance(device)
        dhtTask = DhtReadTask(
            context = this,
            sshManager = sshManager,
            sensor = selectedSensor(),
            pinNumber = selectedGpio(),
            mode = DhtReadTask.ReadMode.SOLO_LETTURA,
            listener = DhtTaskListener(
                sshManager = sshManager,
                activity = this
                                      )
                             )
        dhtTask?.execute()
    }

    // Example: a result of 25 °C with useFahrenheit shows 77 on the gauge with unit °F. On success
    // the button is hidden and the swipe disabled because reads repeat on their own; on failure
    // the swipe is re-enabled for a manual retry.
    private fun handleReading(result: Reading?, error: MessageBase?)
    {
        setWaitVisible(false)
        gauge_temperatura.loading = false
        gauge_umidita.loading = false
        if (result != null)
        {
            dataLoaded = true

            swipe_container.isEnabled = false
            bottombar.hideFab()

            if (useFahrenheit)
            {
                gauge_temperatura.value = TemperatureConverter.celsiusToFahrenheit(result.temperature.toDouble()).toFloat()
                gauge_temperatura.unit = "°F"
            }
            else
            {
                gauge_temperatura.value = result.temperature
                gauge_temperatura.unit = "°C"
            }
            gauge_umidita.value = result.humidity

            if (autoRefresh)
            {
                // Each result starts the next read after 2000 ms, so values refresh about every
                // two seconds plus the read time until autoRefresh is cleared.
                dhtTask = DhtReadTask(
                    context = this,
                    sshManager = SSHManager.getInstance(device),
                    sensor = selectedSensor(),
                    pinNumber = selectedGpio(),
                    mode = DhtReadTask.ReadMode.SOLO_LETTURA,
                    listener = this
                                     )
                dhtTask?.delayMillis = 2000L
                dhtTask?.execute()
            }

            // showLoadedAd is retried on each reading until it returns true, then not called
            // again.
            if (!adShown) adShown = adManager?.showLoadedAd() == true
        }
        else
        {
            dataLoaded = false
            swipe_container.isEnabled = true
            error?.let { showError(it) }
            resetViews()
        }
    }

    private fun setWaitVisible(visible: Boolean)
    {
        wait_view.visibility = if (visible) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    private fun resetViews()
    {
        // Clearing autoRefresh stops the chain; NaN values blank both gauges.
        autoRefresh = false
        setWaitVisible(false)
        bar_dispositivo.stopSpinner()
        gauge_temperatura.value = Float.NaN
        gauge_umidita.value = Float.NaN
        bottombar.showFab()
    }

    override fun onRefresh()
    {
        // The swipe indicator is dropped at once because the gauges show their own loading state.
        swipe_container.isRefreshing = false
        startReading()
    }

    // Holds the SSHManager to tell a failed read on a live session from a lost connection.
    class DhtTaskListener(private val sshManager: SSHManager,
                          private val activity: ActivityDHT) : DhtReadTask.ReadListener
    {
        override fun onReadingResult(result: Reading?, error: MessageBase?)
        {
            // A null result while connected leads to the install prompt; otherwise the result and
            // error go to handleReading.
            if (result == null && sshManager.isConnected)
            {
                // Lettura fallita con connessione attiva: chiede il permesso di installare i pacchetti necessari
                val packages = DhtReadTask.requiredPackages.toMutableList().apply { add("dht_v6.py") }
                val permissionsDialog = InstallPermissionDialog(activity, "permessi_pacchetti_dht", packages)
                permissionsDialog.requestPermission(PackagePermissionCallback(activity, sshManager))
            } else
                activity.handleReading(result, error)
        }

        override fun onProgress(message: String)
        {
            activity.wait_view.message = message
        }

        override fun onReadStart()
        {
            activity.setWaitVisible(true)
        }

        // When granted, the configure-and-read task reports to the activity directly, so a second
        // failure shows an error instead of prompting again; when refused, a toast is shown and
        // the activity finishes.
        class PackagePermissionCallback(private val activity: ActivityDHT, private val sshManager: SSHManager) : (Boolean) -> Unit
        {
            override fun invoke(packagesGranted: Boolean)
            {
                if (packagesGranted)
                {
                    activity.dhtTask = DhtReadTask(
                        context = activity,
                        sshManager = sshManager,
                        sensor = activity.selectedSensor(),
                        pinNumber = activity.selectedGpio(),
                        mode = DhtReadTask.ReadMode.CONFIGURAZIONE_E_LETTURA,
                        listener = activity
                                                  )
                    activity.dhtTask?.execute()
                }
                else
                {
                    ToastUtils.makeToast(activity, R.string.permessi_installazione_pacchetti_non_concessi, Toast.LENGTH_LONG).show()
                    activity.finish()
                }
            }
        }
    }

}
