/*
 * Shows the processes running on a remote device, fetched over SSH. The user can sort them by any
 * header column and kill one after confirming. onStart, the refresh menu item, pull-to-refresh and
 * a successful kill all call refreshProcesses, which cancels any pending list task, starts a new
 * ProcessListTask and shows the wait view. onProcessesLoaded hides the wait view, stores the list
 * and calls updateList, which sorts it by the shared sortColumn and sortOrder fields that
 * applySorting changes when a header is tapped. Kills run in a KillProcessTask whose result either
 * reloads the list or shows an error.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ads.NativeAdManager
import app.contextmenu.Device
import dialogs.DialogUtils
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.CellaIntestazioneProcessiView.SortOrder
import it.ettoregallina.raspcontroller.huawei.R
import kotlinx.android.synthetic.main.activity_lista_processi.*
import app.purchase.MessageBase
import app.ssh.process.KillProcessTask
import app.ssh.process.ProcessAdapter
import app.ssh.process.ProcessInfo
import app.ssh.process.ProcessListTask
import app.terminal.ToastUtils
import app.util.ColorUtils

/**
 * Attività per la visualizzazione dei processi attivi sul dispositivo remoto.
 */
class ActivityListaProcessi : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    ProcessListTask.ProcessListCallback, KillProcessTask.KillCallback, ProcessAdapter.ProcessClickListener {

    /**
     * Read from the "dispositivo" intent extra in onCreate; the cast throws if the extra is
     * missing or not a Device. Every task gets the SSHManager instance for this device.
     */
    private lateinit var dispositivo: Device

    /**
     * Kept so that a newer refresh or onDestroy can cancel it and clear its listener before its
     * result arrives.
     */
    private var processesTask: ProcessListTask? = null
    /**
     * Only used to clear its listener in onDestroy; the kill itself is not cancelled.
     */
    private var killTask: KillProcessTask? = null

    /**
     * Null when no list has been loaded yet or the load failed. After a descending sort it holds a
     * reversed view of the sorted list, not a separate copy.
     */
    private var processi: MutableList<ProcessInfo>? = null

    private var adManager: NativeAdManager? = null
    /**
     * The default is CPU descending, which matches the header state set in onCreate.
     */
    private var sortOrder = SortOrder.DECRESCENTE
    private var sortColumn = SortColumn.CPU

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_processi)
        setActivityTitle(R.string.lista_processi)

        dispositivo = intent.getSerializableExtra("dispositivo") as Device

        swipe_container.setOnRefreshListener(this)
        swipe_container.setColorSchemeColors(ColorUtils.resolveColor(this, R.attr.colorAccent))
        supportActionBar?.elevation = 0f

        bar_dispositivo.nomeDispositivo = dispositivo.name

        // Sets the CPU header to show the same default order that sortColumn and sortOrder start
        // with.
        cpu_intestazione.ordinamento = SortOrder.DECRESCENTE

        // Each header passes the order the user picked, and applySorting ignores NESSUNO.
        pid_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.PID, it)
        }

        user_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.USER, it)
        }

        pr_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.PR, it)
        }

        ni_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.NI, it)
        }

        virt_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.VIRT, it)
        }

        res_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.RES, it)
        }

        shr_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.SHR, it)
        }

        s_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.S, it)
        }

        cpu_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.CPU, it)
        }

        mem_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.MEM, it)
        }

        time_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.TIME, it)
        }

        command_intestazione.ordinamentoChangedListener = {
            applySorting(this, SortColumn.COMMAND, it)
        }

        listview.setOnScrollListener(object : AbsListView.OnScrollListener {

            // Pull to refresh is enabled only while the list is scrolled to the top
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                                  totalItemCount: Int) {
                // An empty list has no child row, so the swipe state is left unchanged here and
                // updateList enables it instead.
                if (listview.getChildAt(0) != null) {
                    // Checking top == 0 as well matters because a first row that is partly
                    // scrolled off still has position 0, and a pull then would trigger a refresh
                    // instead of scrolling up.
                    swipe_container.isEnabled = listview.firstVisiblePosition == 0 && listview.getChildAt(0).top == 0
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

        })

        // Created here, but ads are only loaded in updateList once a non-empty list is shown.
        adManager = NativeAdManager(this)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_lista_processi, menu)
        super.onCreateOptionsMenu(menu)
        return true
    }

    public override fun onDestroy() {
        cancelTasks()
        // Clearing the listener detaches this activity from a kill that is still running.
        killTask?.listener = null
        adManager?.apply { destroy() }
        super.onDestroy()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.aggiorna -> {
            refreshProcesses()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onRefresh() {
        // The swipe spinner is turned off at once because progress is shown by wait_view through
        // setWaitVisible.
        swipe_container.isRefreshing = false
        refreshProcesses()
    }

    public override fun onStart() {
        super.onStart()
        // Runs every time the activity becomes visible, so the list reloads after returning from
        // another screen.
        refreshProcesses()
    }

    override fun onKillClicked(process: ProcessInfo) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.attenzione)

        // For example, command sshd with pid 412 gives "sshd" (412) in quotes.
        val nomeComando = "\"${process.command}\" (${process.pid})"
        builder.setMessage(getString(R.string.domanda_kill_task, nomeComando))

        // The positive button kills only this process, while the neutral button passes killAll =
        // true.
        builder.setPositiveButton(R.string.task_manager_kill, { _, _ ->
            killProcess(process, false)
        })

        builder.setNeutralButton(R.string.task_manager_kill_all, { _, _ ->
            killProcess(process, true)
        })

        DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
    }

    /**
     * Task progress text shown inside the wait view.
     */
    override fun onProgress(message: String) {
        wait_view.message = message
    }

    private fun setWaitVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        wait_view.visibility = visibility
        // Makes the system rebuild the menu, so onCreateOptionsMenu runs again whenever the wait
        // view is shown or hidden.
        invalidateOptionsMenu()
    }

    fun killProcess(process: ProcessInfo, killAll: Boolean) {
        val sshManager = SSHManager.getInstance(dispositivo)
        // A new kill replaces the reference, and any earlier kill keeps running.
        killTask = KillProcessTask(this, sshManager, process, killAll, this).apply { execute() }
    }

    override fun onKillResult(killMessage: MessageBase?) {
        // A null message means the command was sent, so the list is reloaded to show the result.
        if (killMessage == null) {
            val message = getString(R.string.comando_inviato)
            val toast = ToastUtils.makeTextToast(this, message, Toast.LENGTH_LONG)
            toast.show()
            refreshProcesses()
        } else {
            showError(killMessage)
        }
    }

    override fun onProcessesLoaded(processes: List<ProcessInfo>?, message: MessageBase?) {
        setWaitVisible(false)
        // Copied into a mutable list so updateList can sort it in place; a null list stores null
        // and leads to the empty view.
        processi = processes?.toMutableList()
        updateList()
        // A null list without a message just shows the empty view with no error.
        if (processes == null && message != null) {
            showError(message)
        }
    }

    private fun refreshProcesses() {
        // Cancelled first so that a slower earlier load cannot overwrite the newer result.
        cancelTasks()

        val sshManager = SSHManager.getInstance(dispositivo)
        processesTask = ProcessListTask(this, sshManager, this).apply { execute() }
        setWaitVisible(true)
    }

    private fun cancelTasks() {
        processesTask?.apply {
            cancel(true)
            // The listener is cleared as well as cancelling the task, so a task that is already
            // finishing cannot call back.
            listener = null
        }
        processesTask = null
    }

    private fun updateList() {
        val user = dispositivo.user
        processi?.let {
            if (it.isNotEmpty()) {
                // The comparator is used as it is for ascending order, and the list is then
                // reversed for descending order.
                val sortFun = when (sortColumn) {
                    SortColumn.PID -> ProcessInfo.byPid
                    SortColumn.USER -> ProcessInfo.byUser
                    SortColumn.PR -> ProcessInfo.byPriority
                    SortColumn.NI -> ProcessInfo.byNice
                    SortColumn.VIRT -> ProcessInfo.byVirt
                    SortColumn.RES -> ProcessInfo.byRes
                    SortColumn.SHR -> ProcessInfo.byShr
                    SortColumn.S -> ProcessInfo.byState
                    SortColumn.CPU -> ProcessInfo.byCpu
                    SortColumn.MEM -> ProcessInfo.byMem
                    SortColumn.TIME -> ProcessInfo.byTime
                    SortColumn.COMMAND -> ProcessInfo.byCommand
                }
                it.sortWith(sortFun)
                if (sortOrder == SortOrder.DECRESCENTE) {
                    // For example, CPU values sorted to 1, 5, 9 are shown as 9, 5, 1. On the next
                    // call the sort runs on this view and the view is reversed again, which still
                    // ends in descending order.
                    processi = it.asReversed()
                }
                listview.adapter = ProcessAdapter(this, processi as List<ProcessInfo>, user, this)

                processes_view.visibility = View.VISIBLE
                empty_view.visibility = View.GONE

                // Ads are loaded only when isFeatureEnabled returns false.
                if (!isFeatureEnabled()) {
                    adManager.apply {
                        this?.loadAndShow(this@ActivityListaProcessi, "ca-app-pub-0000000000000000/0000000000",
                                "ca-app-pub-0000000000000000/0000000001", "0000000000")
                    }
                }
                // Returning here skips the empty-state setup below.
                return
            }
        }
        // Reached when the list is null or empty. The adapter gets no click listener, and swipe is
        // enabled directly because the scroll listener needs a first row to decide.
        listview.adapter = ProcessAdapter(this, emptyList(), user, null)
        processes_view.visibility = View.GONE
        empty_view.visibility = View.VISIBLE
        swipe_container.isEnabled = true
        adManager?.hideAd()
    }

    /**
     * event is the activity whose sort state is changed; every caller passes this.
     */
    private fun applySorting(event: ActivityListaProcessi, column: SortColumn, order: SortOrder) {
        // A NESSUNO order leaves the current sort in place and does not re-sort the list.
        if (order != SortOrder.NESSUNO) {
            event.sortOrder = order
            event.sortColumn = column

            // Resetting every other header keeps only one header showing an order at a time.
            if (column != SortColumn.PID) pid_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.USER) user_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.PR) pr_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.NI) ni_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.VIRT) virt_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.RES) res_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.SHR) shr_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.S) s_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.CPU) cpu_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.MEM) mem_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.TIME) time_intestazione.ordinamento = SortOrder.NESSUNO
            if (column != SortColumn.COMMAND) command_intestazione.ordinamento = SortOrder.NESSUNO

            updateList()
        }
    }

    /**
     * Each value maps to one ProcessInfo comparator in updateList and to one header listener in
     * onCreate.
     */
    enum class SortColumn { PID, USER, PR, NI, VIRT, RES, SHR, S, CPU, MEM, TIME, COMMAND }
}
