/*
 * Scans the local network for hosts, adds each one found to a list as it arrives, and lets the
 * user pick a host's FQDN or IP address from a dialog. startSearch clears the list, replaces the
 * scanner's thread pool and starts an IpSearchTask on a background thread; the scanner then
 * reports back through onProgress, onDeviceFound and onScanFinished. A scan starts on every
 * onStart and on every swipe refresh, and onStop halts it. The scanner's executor and its stopped
 * flag are the state that startSearch and onStop share.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.contextmenu.FoundIpAdapter
import app.contextmenu.HostInfo
import app.contextmenu.IpScanner
import app.contextmenu.IpSearchTask
import app.dialog.DialogClickListener
import app.listeners.HostSelectDialogListener
import app.util.ColorUtils
import it.ettoregallina.raspcontroller.huawei.R
import kotlinx.android.synthetic.main.activity_ricerca_dispositivo.*
import java.util.concurrent.Executors
import kotlin.concurrent.thread

class ActivityCercaIp : BaseActivity(), FoundIpAdapter.FoundIpListener,
    IpScanner.ScanListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var hostAdapter: FoundIpAdapter
    /**
     * Counts every onDeviceFound call, null hosts included, so it tracks addresses probed rather
     * than hosts found; onProgress resets it.
     */
    private var foundCount = 0
    private var hostFinder = IpScanner()


    override fun onDeviceFound(host: HostInfo?) {
        // Incremented before the null check so the bar still advances for addresses that gave no
        // host.
        foundCount++

        if (host != null) {
            hostAdapter.ips += host
            // After the append the new host is the last item, so with 3 hosts the insert is
            // reported at position 2.
            hostAdapter.notifyItemInserted(hostAdapter.ips.size - 1)
            recyclerview.scrollToPosition(hostAdapter.itemCount - 1)

            // The first host found swaps the empty view for the list.
            empty_view.visibility = View.GONE
            recyclerview.visibility = View.VISIBLE
        }

        progress_bar.progress = foundCount
    }


    fun startSearch() {
        recyclerview.scrollToPosition(0)

        hostAdapter.apply {
            ips.clear()
            notifyDataSetChanged()
        }

        hostFinder.run {
            // Any pool left from an earlier scan is interrupted before a new one replaces it, and
            // stopped is reset because onStop leaves it true.
            executor?.shutdownNow()
            stopped = false
            executor = Executors.newFixedThreadPool(IpScanner.processorCount)
        }
        thread(block = IpSearchTask(this, hostFinder, this))

        progress_bar.visibility = View.VISIBLE
        empty_view.visibility = View.VISIBLE
        recyclerview.visibility = View.GONE

        // Swipe stays off while a scan runs so a refresh cannot start a second scan;
        // onScanFinished turns it back on.
        swipe_layout.isEnabled = false
    }


    override fun onScanFinished() {
        progress_bar.visibility = View.GONE
        swipe_layout.isEnabled = true

        // An empty result shows a warning, but not once the activity is closed, since the scan can
        // end after the user has left.
        if (hostAdapter.itemCount == 0 && !isActivityClosed) {
            AlertDialog.Builder(this).run {
                setTitle(R.string.attenzione)
                setMessage(R.string.nessun_host_trovato)
                setNeutralButton(android.R.string.ok, DialogClickListener(this@ActivityCercaIp))
                create()
            }.show()
        }
    }


    override fun onProgress(max: Int) {
        // Sets the scale for the bar: from here progress counts up from 0 toward max as results
        // arrive.
        foundCount = 0

        progress_bar.isIndeterminate = false
        progress_bar.max = max
    }


    override fun onIpSelected(host: HostInfo) {
        AlertDialog.Builder(this).run {
            setTitle(host.name)
            setMessage(
                "\n"
                        + "${getString(R.string.fqdns)} ${host.fqdn}\n\n"
                        + "${getString(R.string.ip_address)} ${host.ipAddress}\n"
            )
            // The listener gets 0 from the FQDN button and 1 from the IP address button.
            setPositiveButton(R.string.usa_fqdn, HostSelectDialogListener(this@ActivityCercaIp, host, 0))
            setNegativeButton(R.string.usa_indirizzo_ip, HostSelectDialogListener(this@ActivityCercaIp, host, 1))
            setNeutralButton(android.R.string.cancel, null)
            create()
        }.show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ricerca_dispositivo)

        setActivityTitle(R.string.ricerca_dispositivo)

        swipe_layout.setOnRefreshListener(this)
        swipe_layout.setColorSchemeColors(ColorUtils.resolveColor(this, com.google.ads.consent.R.attr.colorAccent))

        hostAdapter = FoundIpAdapter(this)
        recyclerview.let { rv ->
            rv.adapter = hostAdapter
            rv.layoutManager = LinearLayoutManager(this).apply {
                orientation = RecyclerView.VERTICAL
                scrollToPosition(0)
            }
        }
    }


    override fun onRefresh() {
        // The swipe spinner is cleared at once because progress_bar shows the scan instead.
        swipe_layout.isRefreshing = false

        startSearch()
    }


    override fun onStart() {
        super.onStart()

        // Every return to the activity starts a fresh scan and empties the list.
        startSearch()
    }


    override fun onStop() {
        super.onStop()

        hostFinder.apply {
            // The flag is set before the pool is interrupted.
            stopped = true
            executor?.shutdownNow()
        }
    }


    companion object {
    }

}
