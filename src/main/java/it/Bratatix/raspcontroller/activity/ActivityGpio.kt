/*
 * Lists a device's GPIO pins, read over SSH, with drag reordering and optional native ads. onStart
 * calls loadGpios, which takes the stored ordered pin list and runs a GpioTask on the device's
 * SSHManager while a WaitView is shown. The task's callback either fills the adapter or shows an
 * error dialog and lists the stored pins marked invalid. The menu switches the adapter's
 * swapVisible reorder mode, and onStop saves a changed order to orderPrefs under the device name.
 * onDestroy detaches the task callback and cancels the running task and every adapter task.
 */
package it.Bratatix.raspcontroller.activity

import ads.NativeAdManager
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.camera.GpioTask
import app.contextmenu.Device
import app.gpio.GpioAdapter
import app.gpio.GpioConfigStore
import app.gpio.GpioListCallback
import app.gpio.GpioPin
import app.gpio.GpioTouchCallback
import app.purchase.ErrorMessageTranslator
import app.purchase.MessageBase
import app.ui.ActionClickListener
import app.util.ColorUtils
import app.util.FabScrollListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.EmptyView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONArray

/**
 * As the adapter's ErrorListener, this activity sends the adapter's errors through showErrors2,
 * the same path used for read failures.
 */
class ActivityGpio : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, GpioAdapter.ErrorListener {
    lateinit var dispositivo: Device
    private lateinit var listaGpioManager: GpioConfigStore
    private var adapter: GpioAdapter? = null
    /**
     * Holds the latest read. Each new load detaches the previous task's callback, so only the
     * newest result reaches the UI.
     */
    private var gpioTask: GpioTask? = null
    private var adManager: NativeAdManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityTitle(R.string.controlla_gpio)
        setContentView(R.layout.activity_gpio)

        dispositivo = intent.getSerializableExtra("dispositivo") as? Device ?: run { finish(); return }

        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_container)
            .setColorSchemeColors(ColorUtils.resolveColor(this, R.attr.colorAccent))

        supportActionBar?.elevation = 0f

        val bar = findViewById<BarDispositivo>(R.id.bar_dispositivo)
        bar.nomeDispositivo = dispositivo.name

        findViewById<FloatingActionButton>(R.id.configura_button).bringToFront()
        findViewById<FloatingActionButton>(R.id.configura_button).setOnClickListener(ActionClickListener(this))

        listaGpioManager = GpioConfigStore(this, dispositivo.name)

        // The adapter gets its own SSHManager for the device. Through also, the field is set while
        // the non-null local is used for the rest of the setup.
        val adapter = GpioAdapter(SSHManager.getInstance(dispositivo), this).also {
            this.adapter = it
        }
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        linearLayoutManager.scrollToPosition(0)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addOnScrollListener(FabScrollListener(findViewById<FloatingActionButton>(R.id.configura_button)))
        // Drag gestures on the list are routed to the adapter through GpioTouchCallback.
        val callback: ItemTouchHelper.Callback = GpioTouchCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerview))

        adManager = NativeAdManager(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false hides the menu while a read runs. setWaitVisible invalidates the menu,
        // so it is rebuilt once onGpiosRead hides the wait view.
        if (gpioTask?.status == AsyncTask.Status.RUNNING) return false
        menuInflater.inflate(R.menu.sort_mode, menu)
        menuInflater.inflate(R.menu.activity_gpio, menu)
        val ordinaItem = menu.findItem(R.id.ordina)
        val fineItem = menu.findItem(R.id.fine)

        // Sort is offered only outside reorder mode and with at least two rows. For example, two
        // pins show it and one pin hides it, while Done shows only during reorder mode.
        ordinaItem?.isVisible = adapter?.swapVisible == false && (adapter?.itemCount ?: 0) > 1
        fineItem?.isVisible = adapter?.swapVisible == true

        return true
    }

    override fun onDestroy() {
        // The callback is cleared before cancelling, so a task that completes anyway cannot touch
        // views of a destroyed activity.
        gpioTask?.callback = null
        gpioTask?.cancel(true)
        gpioTask = null

        adapter?.destroyed = true
        adapter?.tasks?.forEach { it.cancel(true) }

        adManager?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.refresh -> {
                loadGpios()
                // A manual refresh uses the WaitView as its progress indicator, so the swipe
                // spinner is switched off.
                findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
            }
            // Both items return true from setLoading, so only the refresh branch falls through to
            // the final return.
            R.id.ordina -> return setLoading(true)
            R.id.fine -> return setLoading(false)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onRefresh() {
        loadGpios()
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
    }

    override fun onStart() {
        super.onStart()
        // Screenshot builds show fixed demo pins instead of reading the device
        if (BuildConfig.BUILD_TYPE == "screenshots") {
            setWaitVisible(false)
            showGpios(gpios)
        } else {
            loadGpios()
        }
    }

    override fun onStop() {
        super.onStop()
        // adapter is null only when onCreate finished early for lack of a device.
        val adapter = adapter ?: return

        // The order is written only if the user moved rows. filterIsInstance drops non-pin rows
        // such as an inserted ad. For example, pins reordered to 23, 21, 22 are stored as
        // "[23,21,22]".
        if (adapter.orderChanged) {
            val gpios = adapter.items.filterIsInstance<GpioPin>()
            val array = JSONArray()
            for (gpio in gpios) {
                array.put(gpio.number)
            }
            listaGpioManager.orderPrefs.edit()
                .putString(listaGpioManager.nomeDispositivo, array.toString())
                .apply()
        }
    }

    private fun loadGpios() {
        val gpios = listaGpioManager.loadOrderedGpios()

        // The previous task is not cancelled here. Its callback is detached, so a late result
        // cannot overwrite the new load.
        gpioTask?.callback = null
        val callback = object : GpioListCallback {
            override fun onProgress(message: String) {
                findViewById<WaitView>(R.id.wait_view).message = message
            }

            // Any single failure sends the whole result to the error path instead of a partial
            // list.
            override fun onGpiosRead(gpios: List<GpioPin>, failures: List<MessageBase>) {
                setWaitVisible(false)
                if (failures.isEmpty()) {
                    showGpios(gpios)
                } else {
                    showErrors2(failures)
                }
            }
        }
        val manager = SSHManager.getInstance(dispositivo)
        gpioTask = GpioTask(this, manager, gpios, callback).apply { execute() }
        setWaitVisible(true)

        // Ads are requested only when there are pins to show. When an ad arrives it is inserted at
        // the top and the menu is rebuilt, because the row count changed.
        if (!isFeatureEnabled() && gpios.isNotEmpty()) {
            adManager?.loadAdWithCallback(
                this,
                "YOUR_ADMOB_AD_UNIT_ID",
                "YOUR_SECOND_ADMOB_AD_UNIT_ID",
                "YOUR_HUAWEI_AD_ID"
            ) { adapter?.addAdAtTop(it); invalidateOptionsMenu() }
        }
    }

    /**
     * Fixed demo pins, three at level 1 and three at level 0. As a property initializer it is
     * built at construction, before onStart can read it.
     */
    private val gpios: List<GpioPin> = listOf(
        GpioPin(21).apply { direction = GpioPin.Direction.OUT; level = 0 },
        GpioPin(22).apply { direction = GpioPin.Direction.OUT; level = 1 },
        GpioPin(23).apply { direction = GpioPin.Direction.OUT; level = 1 },
        GpioPin(24).apply { direction = GpioPin.Direction.OUT; level = 0 },
        GpioPin(25).apply { direction = GpioPin.Direction.IN; level = 1 },
        GpioPin(26).apply { direction = GpioPin.Direction.IN; level = 0 }
    )

    /**
     * Toggles reorder mode. Pull-to-refresh is disabled while reordering, so a reload cannot
     * replace the list in the middle of a drag.
     */
    private fun setLoading(loading: Boolean): Boolean {
        adapter?.swapVisible = loading
        adapter?.notifyDataSetChanged()
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = !loading
        invalidateOptionsMenu()
        return true
    }

    private fun showGpios(gpios: List<GpioPin>) {
        if (gpios.isEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
            findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = gpios.isNotEmpty()
        // Replacing items drops any ad row. addAdAtTop then puts back the ad the manager already
        // loaded.
        adapter?.items = gpios.toMutableList<Any>()
        adapter?.notifyDataSetChanged()
        adapter?.addAdAtTop(adManager?.getLoadedAd())
    }

    /**
     * Failures are joined one per line, so two failures give a two-line message. The stored pins
     * are then shown with valid = false, so the list stays on screen rather than empty.
     */
    private fun showErrors2(errori: List<MessageBase>) {
        val str = errori.map { ErrorMessageTranslator.instance.describeFailure(it, this) }.joinToString(separator = "\n")
        showMessageDialog(R.string.errore, str)

        val gpios = listaGpioManager.loadOrderedGpios()
        gpios.forEach { it.valid = false }
        showGpios(gpios)
    }

    private fun setWaitVisible(visible: Boolean) {
        findViewById<WaitView>(R.id.wait_view).visibility = if (visible) View.VISIBLE else View.GONE
        // Rebuilding the menu lets onCreateOptionsMenu check again whether a task is running.
        invalidateOptionsMenu()
    }

    override fun showErrors(errori: List<MessageBase>) = showErrors2(errori)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forces the configure button visible after a configuration change, whatever state the
        // scroll listener left it in.
        findViewById<FloatingActionButton>(R.id.configura_button).show()
    }
}
