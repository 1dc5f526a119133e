/*
 * Reads a remote board's sensors over SSH and shows the values on six gauges, chaining a new read
 * a second after each success while the screen is active. onStart and swipe-to-refresh call
 * loadSensors, which starts a read-only task with an inline listener. If that first read returns
 * nothing while SSH is still connected, it asks for permission to install packages and scripts,
 * then reruns the task in a setup mode with the activity itself as listener. Every result ends in
 * showSensorData, which either fills the gauges and starts the next delayed task, or stops and
 * clears them. The reading flag, cleared by onPause, is what breaks that chain.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.contextmenu.Device
import app.sftp.InstallPermissionDialog
import app.purchase.MessageBase
import app.zalnelor.ZalneLorReading
import app.zalnelor.ZalneLorSensorTask
import app.terminal.ToastUtils
import app.util.ColorUtils
import app.util.HtmlText
import app.util.TemperatureConverter
import ads.NativeAdManager
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.GaugeView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R

class ActivityZalneLorSensor : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
	ZalneLorSensorTask.ReadingListener
{
	// True while reads should keep chaining; set when a read starts, cleared by onPause or by a
	// failed result.
	private var reading = false
	// Refreshed in onStart, so a unit change made elsewhere applies when the screen returns.
	private var fahrenheit = false
	private lateinit var dispositivo: Device
	private var task: ZalneLorSensorTask? = null
	private var adHelper: NativeAdManager? = null
	// Once an ad has been shown this stays true, and later readings stop asking for one.
	private var adLoaded = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_zalnelor_sensor)

		setActivityTitle(R.string.zalnelor_sensors)

		val intent = intent
		val serializableExtra = intent.getSerializableExtra("dispositivo")
		// The cast throws if the extra is missing or is not a Device, and every read depends on
		// this device.
		this.dispositivo = serializableExtra as Device


		findViewById<SwipeRefreshLayout>(R.id.swipe_container).apply {
			setOnRefreshListener(this@ActivityZalneLorSensor)
			val schemeColor = ColorUtils.resolveColor(this@ActivityZalneLorSensor, R.attr.colorAccent)
			setColorSchemeColors(schemeColor)
		}

		findViewById<TextView>(R.id.linkTextView).apply {
			movementMethod = LinkMovementMethod.getInstance()
			text = HtmlText.fromHtml("<a href=\"https://www.raspberrypi.org\">https://www.raspberrypi.org</a>")
		}

		// Gauges show no value until the first reading arrives.
		this.clearGauges()

		supportActionBar?.elevation = 0f

		findViewById<BarDispositivo>(R.id.bar_dispositivo).nomeDispositivo = this.dispositivo.name

		this.adHelper = NativeAdManager(this)
	}

	override fun onStart() {
		super.onStart()
		this.fahrenheit = this.isFahrenheit()
		this.loadSensors()
	}

	override fun onPause() {
		super.onPause()
		this.reading = false
	}

	override fun onDestroy() {
		// Clearing the listener as well as cancelling leaves a task that still completes with
		// nothing to call back into this activity.
		task?.let {
			it.cancel(true)
			it.listener = null
		}
		this.task = null
		this.adHelper?.destroy()
		super.onDestroy()
	}


	private fun loadSensors() {
		// Refresh stays disabled while reads run; showSensorData turns it back on only when a read
		// fails.
		findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = false

		// Detaching the previous task keeps its late result from starting a second chain of reads.
		task?.listener = null
		this.reading = true
		val sshManager = SSHManager.getInstance(this.dispositivo)
		this.task = ZalneLorSensorTask(this,
			sshManager,
			ZalneLorSensorTask.Target.SENSORI,
			ZalneLorSensorTask.Mode.SOLO_LETTURA,
			object : ZalneLorSensorTask.ReadingListener {
				override fun onProgress(progressMessage: String) {
					this@ActivityZalneLorSensor.findViewById<WaitView>(R.id.wait_view).message = progressMessage
				}

				override fun onSetupStart() {
					this@ActivityZalneLorSensor.setWaitVisible(true)
				}

				// Only the first read uses this listener; every later task uses the activity as
				// its listener, so their results skip the install check below.
				override fun onResult(sensorReading: ZalneLorReading?, message: MessageBase?) {
					this@ActivityZalneLorSensor.task = null

					when {
						// A null reading on a live connection is treated as missing setup; with
						// the connection down it goes to showSensorData, which shows the error.
						sensorReading == null && sshManager.isConnected -> {
							// The sensor script and its packages have to be installed before reading
							val requiredPermissions = ZalneLorSensorTask.requiredPackages.toMutableList()
							requiredPermissions.add("zalnelor_sensor_v2.py")
							requiredPermissions.add("zalnelor_ledpanel.py")
							InstallPermissionDialog(
								this@ActivityZalneLorSensor,
								"permessi_pacchetti_zalnelor",
								requiredPermissions
							).requestPermission { hasPermission ->
								when {
									hasPermission -> {
										task = ZalneLorSensorTask(
											this@ActivityZalneLorSensor,
											sshManager,
											ZalneLorSensorTask.Target.SENSORI,
											ZalneLorSensorTask.Mode.CONFIGURAZIONE_E_LETTURA,
											this@ActivityZalneLorSensor
										)
										task?.execute()
									}
									else -> {
										ToastUtils.makeToast(this@ActivityZalneLorSensor, R.string.permessi_installazione_pacchetti_non_concessi, Toast.LENGTH_LONG).show()
										// Without the install permission nothing can be read, so
										// the screen closes.
										finish()
									}
								}
							}
						}
						else -> {
							showSensorData(sensorReading, message)
						}
					}
				}
		})

		this.task?.execute()

		// Gauge spinners stay on until showSensorData receives a result.
		this.setGaugesLoading(true)

		// An ad is requested only when isFeatureEnabled returns false.
		if(!this.isFeatureEnabled()) {
			this.adHelper?.requestAd(this, "ADMOB_AD_UNIT_ID_1", "ADMOB_AD_UNIT_ID_2", "HUAWEI_AD_SLOT_ID")
		}
	}

	private fun showSensorData(sensorReading: ZalneLorReading?, message: MessageBase?) {
		this.setGaugesLoading(false)
		this.setWaitVisible(false)

		when {
			// A reading that arrives after onPause cleared the flag is handled like a failure: the
			// chain stops and the gauges clear.
			sensorReading != null && this.reading -> {
				findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = false
				findViewById<BarDispositivo>(R.id.bar_dispositivo).startSpinner()

				when {
					this.fahrenheit -> {
						// For example, 25 °C becomes 77 °F; the value goes through Double for the
						// conversion and back to Float for the gauge.
						val temperaturaFahrenheit = TemperatureConverter.celsiusToFahrenheit(sensorReading.temperature.toDouble()).toFloat()
						findViewById<GaugeView>(R.id.gauge_temperatura).apply {
							value = temperaturaFahrenheit
							unit = "°F"
						}
					}
					else -> {
						findViewById<GaugeView>(R.id.gauge_temperatura).apply {
							value = sensorReading.temperature
							unit = "°C"
						}
					}
				}

				findViewById<GaugeView>(R.id.gauge_umidita).value = sensorReading.humidity
				findViewById<GaugeView>(R.id.gauge_pressione).value = sensorReading.pressure

				findViewById<GaugeView>(R.id.gauge_pitch).value = sensorReading.pitch
				findViewById<GaugeView>(R.id.gauge_roll).value = sensorReading.roll
				findViewById<GaugeView>(R.id.gauge_yaw).value = sensorReading.yaw

				// Schedule the next reading
				val sshManager = SSHManager.getInstance(this.dispositivo)
				// Each success builds one new one-shot task, so polling is a chain rather than a
				// loop, and the one-second delay comes on top of the read time.
				task = ZalneLorSensorTask(this,
					sshManager,
					ZalneLorSensorTask.Target.SENSORI,
					ZalneLorSensorTask.Mode.SOLO_LETTURA,
					this
				)
				this.task?.delayMillis = 1000L
				this.task?.execute()

				if(!this.adLoaded) {
					// If no ad is ready yet, the flag stays false and the next reading tries
					// again.
					this.adLoaded = this.adHelper?.showLoadedAd() ?: false
				}
			}
			else -> {
				this.reading = false
				// With a null message the screen resets without showing an error.
				message?.let {
					this.showError(it)
				}
				findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = true
				findViewById<BarDispositivo>(R.id.bar_dispositivo).stopSpinner()
				this.clearGauges()
			}
		}
	}

	private fun setGaugesLoading(loading: Boolean) {
		findViewById<GaugeView>(R.id.gauge_temperatura).loading = loading
		findViewById<GaugeView>(R.id.gauge_umidita).loading = loading

		findViewById<GaugeView>(R.id.gauge_pressione).loading = loading

		findViewById<GaugeView>(R.id.gauge_pitch).loading = loading
		findViewById<GaugeView>(R.id.gauge_roll).loading = loading
		findViewById<GaugeView>(R.id.gauge_yaw).loading = loading
	}

	private fun clearGauges() {
		this.setWaitVisible(false)

		// NaN marks a gauge as having no value.
		findViewById<GaugeView>(R.id.gauge_temperatura).value = Float.NaN
		findViewById<GaugeView>(R.id.gauge_umidita).value = Float.NaN
		findViewById<GaugeView>(R.id.gauge_pressione).value = Float.NaN
		findViewById<GaugeView>(R.id.gauge_pitch).value = Float.NaN
		findViewById<GaugeView>(R.id.gauge_roll).value = Float.NaN
		findViewById<GaugeView>(R.id.gauge_yaw).value = Float.NaN
	}

	private fun setWaitVisible(visible: Boolean) {
		findViewById<WaitView>(R.id.wait_view).visibility = if (visible) View.VISIBLE else View.GONE
		// Rebuilding the menu lets onCreateOptionsMenu show or hide the reconfigure entry as the
		// task state changes.
		this.invalidateOptionsMenu()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when(item.itemId) {
			R.id.riconfigura -> {
				// The old task is detached and cancelled before it is replaced, so only one chain
				// of reads runs.
				task?.let {
					it.listener = null
				}
				task?.cancel(true)

				val sshManager = SSHManager.getInstance(dispositivo)
				// Setting the flag lets the reconfigure result continue into polling.
				this.reading = true
				task = ZalneLorSensorTask(this,
					sshManager,
					ZalneLorSensorTask.Target.SENSORI,
					ZalneLorSensorTask.Mode.RICONFIGURAZIONE_E_LETTURA,
					this
				)
				task?.execute()

				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onRefresh() {
		// The pull indicator is hidden at once, and the gauge spinners show progress instead.
		findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
		this.loadSensors()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// While a task is running this returns false, so no menu is shown and reconfigure cannot
		// start in the middle of a read.
		return when (task?.running ?: false) {
			false -> {
				menuInflater.inflate(R.menu.riconfigura, menu)
				super.onCreateOptionsMenu(menu)
				true
			}
			true -> false
		}
	}

	// Results from every task that has the activity as its listener arrive here.
	override fun onResult(sensorReading: ZalneLorReading?, message: MessageBase?) {
		this.showSensorData(sensorReading, message)
	}

	override fun onSetupStart() {
		this.setWaitVisible(true)
	}

	override fun onProgress(progressMessage: String) {
		findViewById<WaitView>(R.id.wait_view).message = progressMessage
	}
}
