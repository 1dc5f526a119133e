/*
 * Runs a user-defined SSH widget against a device and shows up to nine results as gauge views.
 * Each reading is an SshCommandTask on the thread-pool executor that reports back through
 * onResult. From there, recursive widgets start the next reading straight away. runningReadings
 * and pendingRefresh link the lifecycle: pausing cancels every running task, and onStart or
 * onResume starts the reading again.
 */
package it.Bratatix.raspcontroller.activity

import android.os.AsyncTask
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.NativeAdManager
import app.purchase.MessageBase
import app.contextmenu.Device
import app.terminal.GaugeWidget
import app.ui.ActionClickListener
import app.ixmera.ResultConfig
import app.ixmera.ScriptResults
import app.ixmera.SshCommandTask
import app.ixmera.UserWidget
import app.util.ColorUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.ettoregallina.raspcontroller.huawei.R

class ActivityUserWidget : BaseActivity(), SshCommandTask.TaskCallback, SwipeRefreshLayout.OnRefreshListener {
    private lateinit var dispositivo: Device
    /**
     * Counts started readings; only the first one (count 0) runs with no delay.
     */
    private var readCount = 0
    private lateinit var userWidget: UserWidget
    private var pendingRefresh = false
    private var adManager: NativeAdManager? = null

    // Mappa: taskId → task in esecuzione
    private val runningReadings = linkedMapOf<Long, SshCommandTask>()
    
    /**
     * Maps a 1-based command index to its gauge view, created lazily and kept in insertion order.
     */
    private val gaugeViews = linkedMapOf<Int, GaugeWidget>()

    /**
     * Creates a gauge the first time its index gets a non-null result; a null result before that
     * leaves the index without any view.
     */
    fun updateGauge(commandIndex: Int, fullResult: String?) {
        var gaugeWidget = gaugeViews[commandIndex]

        // resultConfigs is 0-based while command indexes start at 1, so index 3 reads element 2; a
        // missing entry falls back to a default ResultConfig.
        val resultConfig = userWidget.resultConfigs ?.getOrNull(commandIndex - 1) ?: ResultConfig()

        when (fullResult != null && gaugeWidget == null) {
            true -> {
                gaugeWidget = GaugeWidget(this).apply {
                    label = resultConfig.label
                    setGaugeUnit(resultConfig.unit)
                    setGaugeMinValue(resultConfig.minValue.toFloat())
                    setGaugeMaxValue(resultConfig.maxValue.toFloat())
                    setGaugeDecimals(resultConfig.decimals)
                }.also {
                    gaugeViews[commandIndex] = it
                    findViewById<LinearLayout>(R.id.layout_widgets).addView(it)
                }
            }

            else -> {}
        }

        // Gauge mode needs useGauge and a numeric result, so "42.5" draws a gauge, while "ok"
        // shows plain text.
        gaugeWidget ?.setGauge(resultConfig.useGauge && fullResult != null && fullResult.toDoubleOrNull() != null)
        gaugeWidget ?.setResult(fullResult)
    }

    /**
     * Shows the spinner and disables the button and swipe while a reading is running; onResult
     * enables them again, or keeps them disabled in recursive mode.
     */
    fun startReading() {
        findViewById<BarDispositivo>(R.id.bar_dispositivo).startSpinner()
        findViewById<FloatingActionButton>(R.id.lettura_button).hide()
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = false
        val taskId = System.currentTimeMillis()
        val sshManager = SSHManager.getInstance(dispositivo)
        val sshCommandTask = SshCommandTask(this, taskId, sshManager, userWidget, this)
        // Each later reading waits userWidget.delay seconds, so a delay of 5 gives 5000 ms before
        // the next command runs.
        sshCommandTask.delayMs = when(readCount) {
            0 -> 0L
            else -> userWidget.delay * 1000L
        }

        sshCommandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        runningReadings[taskId] = sshCommandTask
        readCount++
    }

    override fun onResult(requestId: Long, result: ScriptResults?, error: MessageBase?) {
        // Removing the task first keeps runningReadings empty between readings, which is what
        // onResume checks.
        runningReadings.remove(requestId)
        findViewById<FloatingActionButton>(R.id.lettura_button).show()
        pendingRefresh = false

        when {
            error != null -> {
                showError(error)
                findViewById<BarDispositivo>(R.id.bar_dispositivo).stopSpinner()
                findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = true
            }

            else -> {
                result ?.apply {
                    updateGauge(1, result1)
                    updateGauge(2, result2)
                    updateGauge(3, result3)
                    updateGauge(4, result4)
                    updateGauge(5, result5)
                    updateGauge(6, result6)
                    updateGauge(7, result7)
                    updateGauge(8, result8)
                    updateGauge(9, result9)
                }

                when {
                    // Recursive widgets chain readings, and pendingRefresh is set again so a pause
                    // during the wait restarts the loop.
                    userWidget.recursive -> {
                        startReading()
                        pendingRefresh = true
                    }

                    else -> {
                        findViewById<BarDispositivo>(R.id.bar_dispositivo).stopSpinner()
                        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = true
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_widget)

        val extras = intent.extras

        // Both extras are required: a missing device fails the cast, and a missing or unparseable
        // widget throws.
        dispositivo = intent.getSerializableExtra("dispositivo") as Device
        val supportActionBar = supportActionBar
        supportActionBar ?.elevation = 0f
        findViewById<BarDispositivo>(R.id.bar_dispositivo).nomeDispositivo = dispositivo.name

        userWidget = UserWidget.fromJson(extras ?.getString("userwidget"))
                ?: throw IllegalArgumentException("User widget non passato correttamente all'intent")
        title = userWidget.name
        findViewById<TextView>(R.id.comando_textview).text = userWidget.command
        findViewById<FloatingActionButton>(R.id.lettura_button).bringToFront()
        findViewById<FloatingActionButton>(R.id.lettura_button).setOnClickListener(ActionClickListener(this))
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeColors(ColorUtils.resolveColor(this, R.attr.colorAccent))
        if (userWidget.autostart) {
            startReading()
        }

        adManager = NativeAdManager(this)
    }

    override fun onDestroy() {
        adManager ?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // Pausing cancels and forgets every running reading. pendingRefresh is set when a reading
        // was running, so the reading starts again when the screen comes back.
        if (runningReadings.isNotEmpty()) pendingRefresh = true
        for ((_, task) in runningReadings) {
            // Clearing the callback keeps a cancelled task from reaching onResult.
            task.cancel(true)
			task.callback = null
		}
        runningReadings.clear()
    }

    override fun onRefresh() {
        // Hides the swipe indicator right away, because progress is shown by the device bar
        // spinner instead.
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        startReading()
    }

    override fun onResume() {
        super.onResume()
        // onStart runs before onResume and may already have started a reading, so this check
        // avoids starting a second one.
        if (pendingRefresh && runningReadings.isEmpty()) {
            startReading()
        }
    }

    override fun onStart() {
        super.onStart()
        when {
            pendingRefresh -> {
                startReading()
            }
        }

        when (isFeatureEnabled()) {
            // Ads load only when isFeatureEnabled() returns false.
            false -> adManager ?.loadAndShow(this, "ca-app-pub-0000000000000000/0000000000",
                    "ca-app-pub-0000000000000000/1111111111", "AD_PLACEMENT_ID")
            true -> {}
        }
    }
}
