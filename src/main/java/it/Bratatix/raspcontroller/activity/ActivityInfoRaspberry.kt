/*
 * Shows system information read over SSH from the device passed in the "dispositivo" extra. Each
 * load builds a SystemInfoLoader, sets its cancel flag, executor and ready flag, and runs a
 * CollectTask on a new thread; the loader reports back through onProgress and onInfoReady. sshTask
 * always holds the current loader, and loadInfo and onDestroy stop it by clearing its listener,
 * setting its cancel flag and shutting down its executor. Loads start in onStart, from the refresh
 * menu item and from swipe-to-refresh.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.NativeAdManager
import app.util.ColorUtils
import app.contextmenu.Device
import app.purchase.MessageBase
import app.print.PrintableContent
import app.rasp.CollectTask
import app.rasp.SectionData
import app.rasp.SystemInfoLoader
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.EmptyView
import it.Bratatix.raspcontroller.views.RaspberryInfoView
import it.Bratatix.raspcontroller.views.ReteInfoView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class ActivityInfoRaspberry : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    SystemInfoLoader.SystemInfoListener {

    /**
     * Read from the intent in onCreate; the cast throws if the extra is missing or not a Device.
     */
    lateinit var dispositivo: Device
    lateinit var nativeAdsManager: NativeAdManager
    /**
     * The loader whose results are shown; null before the first load and after onDestroy.
     */
    var sshTask: SystemInfoLoader? = null
    /**
     * Holds the isFahrenheit() result and is passed to each loader as useFahrenheit.
     */
    var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_raspberry)
        setActivityTitle(R.string.info_raspberry)

        dispositivo = intent.getSerializableExtra("dispositivo") as Device

        // Until the first result arrives, the info layout is hidden and the empty view is shown
        // with no text.
        setViewsVisibility(false, false,
            findViewById(R.id.info_general_view),
            findViewById(R.id.cpu_view),
            findViewById(R.id.ram_view),
            findViewById(R.id.file_system_view),
            findViewById(R.id.rete_view)
        )

        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeColors(ColorUtils.resolveColor(this, R.attr.colorAccent))

        supportActionBar?.setElevation(0f)
        val barDispositivo = findViewById<BarDispositivo>(R.id.bar_dispositivo)
        barDispositivo.nomeDispositivo = dispositivo.name
        nativeAdsManager = NativeAdManager(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // While the current loader's ready flag is true, nothing is inflated and false hides the
        // menu; setLoadingVisible calls invalidateOptionsMenu so this check runs again.
        if (sshTask?.ready == true)
            return false

        menuInflater.inflate(R.menu.activity_info_raspberry, menu)
        menuInflater.inflate(R.menu.stampa, menu)
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onDestroy() {
        val task = sshTask
        // The listener is cleared first so that a result arriving late never touches this
        // destroyed activity's views.
        task?.listener = null
        // stops the running reading and closes the SSH connection
        if (task != null) {
            task.ready = false
            task.cancelled.set(true)
            // Unlike loadInfo, this also disconnects the loader's SSH manager.
            task.sshManager?.disconnect()
            task.executor?.shutdownNow()
        }
        sshTask = null
        nativeAdsManager.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.refresh -> {
                loadInfo()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onRefresh() {
        loadInfo()
        // The spinner is dropped at once because the WaitView shows progress for the new load.
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
    }

    override fun onProgress(message: String) {
        findViewById<WaitView>(R.id.wait_view).message = message
    }

    /**
     * A null info means the read failed: the info views stay hidden, the empty view shows the
     * generic error text, and the error is passed to showError.
     */
    override fun onInfoReady(info: SectionData?, error: MessageBase?) {
        setLoadingVisible(false)

        if (info != null) {
            findViewById<RaspberryInfoView>(R.id.info_general_view)
                    .data = info.system
            findViewById<RaspberryInfoView>(R.id.cpu_view)
                    .data = info.network
            findViewById<RaspberryInfoView>(R.id.ram_view)
                    .data = info.temperature
            findViewById<RaspberryInfoView>(R.id.file_system_view)
                    .data = info.memory
            findViewById<ReteInfoView>(R.id.rete_view)
                    .eth0Data = info.storage
            findViewById<ReteInfoView>(R.id.rete_view)
                    .wlan0Data = info.traffic
            findViewById<ReteInfoView>(R.id.rete_view)
                    .loData = info.processes
            setViewsVisibility(true, false,
                    findViewById(R.id.info_general_view),
                    findViewById(R.id.cpu_view),
                    findViewById(R.id.ram_view),
                    findViewById(R.id.file_system_view),
                    findViewById(R.id.rete_view)
            )
        } else {
            setViewsVisibility(false, true,
                    findViewById(R.id.info_general_view),
                    findViewById(R.id.cpu_view),
                    findViewById(R.id.ram_view),
                    findViewById(R.id.file_system_view),
                    findViewById(R.id.rete_view)
            )
            showError(error)
        }
    }

    override fun onStart() {
        super.onStart()
        // Read on every start, so a unit setting changed elsewhere takes effect when the user
        // returns.
        loading = isFahrenheit()
        loadInfo()
    }

    fun loadInfo() {
        // The previous loader stops delivering results and its executor is stopped, but its SSH
        // manager is not disconnected here.
        sshTask?.let { previous ->
            previous.listener = null
            previous.ready = false
            previous.cancelled.set(true)
            previous.executor?.shutdownNow()
        }
        val systemInfoLoader = SystemInfoLoader(
            context = this,
            sshManager = SSHManager.getInstance(dispositivo),
            useFahrenheit = loading,
            listener = this@ActivityInfoRaspberry
        )
        setLoadingVisible(true)
        // The first progress message goes straight to the listener before the background thread
        // exists.
        systemInfoLoader.listener?.onProgress(systemInfoLoader.context.getString(R.string.lettura))
        // The cancel flag, executor and ready flag are all set before the thread starts, so
        // CollectTask sees a fully prepared loader.
        systemInfoLoader.cancelled.set(false)
        systemInfoLoader.executor = Executors.newFixedThreadPool(SystemInfoLoader.cpuCount)
        systemInfoLoader.ready = true
        // the information is read on a background thread
        thread(block = CollectTask(systemInfoLoader))
        sshTask = systemInfoLoader

        // Ads are requested on every load unless isFeatureEnabled() is true or the build type is
        // "screenshots".
        if (!isFeatureEnabled() && BuildConfig.BUILD_TYPE != "screenshots") {
            nativeAdsManager.loadAndShow(
                this,
                "YOUR_ADMOB_AD_UNIT_ID_1",
                "YOUR_ADMOB_AD_UNIT_ID_2",
                "YOUR_HUAWEI_AD_ID"
            )
        }
    }

    fun setLoadingVisible(visible: Boolean) {
        findViewById<WaitView>(R.id.wait_view).visibility = if (visible) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    override fun getPrintableContent(): PrintableContent {
        val printableContent = PrintableContent(this, findViewById<LinearLayout>(R.id.root_layout))
        // If there is no action bar, the title becomes the string "null".
        printableContent.title = supportActionBar?.title.toString()
        return printableContent
    }

    /**
     * mostraMessaggioErrore is only read when visibile is false; one Animation instance is shared
     * by all the passed views.
     */
    fun setViewsVisibility(visibile: Boolean, mostraMessaggioErrore: Boolean, vararg views: View) {
        if (visibile) {
            findViewById<NestedScrollView>(R.id.info_layout).visibility = View.VISIBLE
            findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE

            val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.mostra_view_dall_alto)
            for (view in views) {
                view.startAnimation(animation)
            }
        } else {
            findViewById<NestedScrollView>(R.id.info_layout).visibility = View.GONE
            findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
            if (mostraMessaggioErrore)
                findViewById<EmptyView>(R.id.empty_view).text = getString(R.string.impossibile_completare_operazione)
            else
                findViewById<EmptyView>(R.id.empty_view).text = null
        }
    }

}
