/*
 * Finds DS18B20 sensors on a remote device over SSH, shows one widget per sensor and keeps
 * refreshing their temperatures while the screen is visible. onStart runs a discovery task, and
 * its callback builds the widgets and starts the first read task. Each read callback then starts
 * the next read, so polling continues for as long as temperatureAddresses is non-null.
 * resetTemperatures clears that field on stop or error, which ends the loop, and onDestroy cancels
 * both tasks.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.contextmenu.Device
import app.onewire.OneWireDiscoveryTask
import app.onewire.TemperatureReadTask
import app.purchase.Ds18b20NotFoundFailure
import app.purchase.MessageBase
import app.terminal.Ds18b20Widget
import app.terminal.ToastUtils
import app.ui.ToastFactory
import app.util.ColorUtils
import app.util.TemperatureConverter
import app.listeners.DS18B20ClickListener
import ads.NativeAdManager
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import kotlinx.android.synthetic.main.activity_ds18b20.*
import java.util.HashMap

class ActivityDS18B20 : BaseActivity(), OneWireDiscoveryTask.ScanListener,
    TemperatureReadTask.TemperatureListener, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Base index for the two click listeners: the wiring button gets 0 and the help button
         * gets 1.
         */
        private const val INITIAL_INDEX = 0
    }

    private lateinit var device: Device
    /**
     * Loaded in onStart, so a changed unit setting takes effect the next time the screen becomes
     * visible.
     */
    private var fahrenheit = false
    /**
     * Acts as the polling switch: non-null keeps the read loop going, and null stops it after the
     * current read.
     */
    private var temperatureAddresses: Array<String>? = null
    private var discoveryTask: OneWireDiscoveryTask? = null
    private var readTask: TemperatureReadTask? = null
    private var adManager: NativeAdManager? = null
    /**
     * Maps each sensor address to its widget so read results reach the matching widget. It is
     * rebuilt on every successful discovery.
     */
    private val widgets = HashMap<String, Ds18b20Widget>()



    /**
     * A null or empty result counts as failure. When the task reports no error,
     * Ds18b20NotFoundFailure is shown instead.
     */
    override fun onAddressesLoaded(addresses: Array<String>?, error: MessageBase?) {
        setWaitVisible(false)

        if (addresses == null || addresses.isEmpty()) {
            swipe_container.isEnabled = true
            empty_view.visibility = View.VISIBLE
            resetTemperatures()
            showError(error ?: Ds18b20NotFoundFailure())
            return
        }

        // Swipe-to-refresh is enabled only while the empty view is shown.
        swipe_container.isEnabled = false
        empty_view.visibility = View.GONE
        // Old widgets are removed first so that running discovery again does not duplicate
        // sensors.
        layout_temperature.removeAllViews()
        widgets.clear()
        for (address in addresses) {
            val widget = Ds18b20Widget(this)
            widget.address = address
            widget.setLoading(true)
            layout_temperature.addView(widget)
            widgets[address] = widget
        }


        // Setting this arms the read loop before readTemperatures is called below.
        temperatureAddresses = addresses

        if (!isFeatureEnabled()) {
            adManager?.loadAndShow(
                this,
                "ca-app-pub-0000000000000000/0000000000",
                "ca-app-pub-0000000000000000/1111111111",
                "AD_SLOT_ID_PLACEHOLDER"
            )

        }
        readTemperatures()
    }

    override fun onProgress(status: String) {
        wait_view.message = status
    }


    private fun startDiscovery() {
        // Disabled so a refresh gesture cannot start a second discovery while this one runs.
        swipe_container.isEnabled = false
        val sshManager = SSHManager.getInstance(device)
        discoveryTask = OneWireDiscoveryTask(this, sshManager, this).apply {
            execute()
        }
        setWaitVisible(true)
    }

    private fun resetTemperatures() {
        temperatureAddresses = null
        bar_dispositivo.stopSpinner()
    }

    /**
     * Once temperatureAddresses is null, this call stops the spinner instead of starting a task,
     * and the polling ends there.
     */
    private fun readTemperatures() {
        val addresses = temperatureAddresses
        if (addresses != null) {
            bar_dispositivo.startSpinner()
            val sshManager = SSHManager.getInstance(device)
            readTask = TemperatureReadTask(
                this,
                sshManager,
                TemperatureReadTask.ReadMode.CLASSIC,
                this
            ).apply {
                // All addresses are passed as varargs, so one task reads every sensor.
                execute(*addresses)
            }
        } else {
            bar_dispositivo.stopSpinner()
        }
    }

    private fun setWaitVisible(visible: Boolean) {
        wait_view.visibility = if (visible) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    /**
     * Results whose address has no widget are skipped by the safe calls. Example: a reading of
     * 25.0 with fahrenheit set becomes 77.0 °F, and a null reading is shown as NaN.
     */
    override fun onTemperaturesRead(temperature: Map<String, Float?>, error: MessageBase?) {
        if (error == null) {
            for (address in temperature.keys) {
                widgets[address]?.setLoading(false)
                val value = temperature[address]
                if (fahrenheit) {
                    widgets[address]?.let {
                        it.temperatura = value?.let {t ->
                            TemperatureConverter.celsiusToFahrenheit(t.toDouble()).toFloat()
                        } ?: Float.NaN
                        it.unit = "°F"
                    }
                } else {
                    widgets[address]?.let {
                        it.temperatura = value ?: Float.NaN
                        it.unit = "°C"
                    }
                }
            }
            // Starting the next read from the completion callback keeps polling until
            // temperatureAddresses becomes null, after a stop or an error.
            readTemperatures()
            swipe_container.isEnabled = false
            empty_view.visibility = View.GONE
        } else {
            // Any read error stops polling and clears every widget, leaving only the empty view
            // and refresh enabled.
            resetTemperatures()
            layout_temperature.removeAllViews()
            widgets.clear()
            showError(error)
            swipe_container.isEnabled = true
            empty_view.visibility = View.VISIBLE
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ds18b20)
        setActivityTitle(R.string.ds18b20)

        // The cast throws if the intent lacks a Device under this key.
        device = intent.getSerializableExtra("dispositivo") as Device

        swipe_container.setOnRefreshListener(this)
        swipe_container.setColorSchemeColors(
            ColorUtils.resolveColor(this, R.attr.colorAccent)
        )
        supportActionBar?.elevation = 0f


        bar_dispositivo.nomeDispositivo = device.name
        adManager = NativeAdManager(this)

        bottombar.showFab()
        piedinature_button.setOnClickListener(
            DS18B20ClickListener(this, INITIAL_INDEX)
        )
        help_button.setOnClickListener(
            DS18B20ClickListener(this, INITIAL_INDEX + 1)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    public override fun onDestroy() {
        // Each task is cancelled and its listener cleared before the activity is released.
        discoveryTask?.cancel(true)
        discoveryTask?.listener = null
        discoveryTask = null

        readTask?.cancel(true)
        readTask?.listener = null
        readTask = null
        adManager?.destroy()

        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Polling stops when the screen is no longer visible, and onStart() runs discovery again.
        resetTemperatures()
    }

    override fun onRefresh() {
        // The refresh spinner is cleared at once because wait_view shows discovery progress.
        swipe_container.isRefreshing = false
        startDiscovery()
    }

    override fun onStart() {
        super.onStart()
        fahrenheit = isFahrenheit()
        startDiscovery()
    }

    /**
     * A cancelled read shows a styled toast and closes the activity.
     */
    override fun onReadCancelled() {
        ToastFactory.makeText(this, getString(R.string.operazione_annulata), Toast.LENGTH_LONG).apply {
            ToastUtils.getStyledToast(this)
            show()
        }
        finish()
    }
}
