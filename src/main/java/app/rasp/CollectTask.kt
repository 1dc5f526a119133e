package app.rasp

import app.dispatch.TaskRunnable
import app.purchase.MessageBase
import java.util.concurrent.Callable

/**
 * A single-use task that collects all the required info from the device to complete the
 * display data by means of several [Callable]s ran by an [java.util.concurrent.ExecutorService].
 * If the connection is not yet established, it tries to open the connection first.
 *
 * @param owner The [SystemInfoLoader] that runs this task.
 */
class CollectTask(private val owner: SystemInfoLoader) : Function0<Unit> {
    override fun invoke() {
        // Cancellation is checked before connecting and again before posting, so a cancel during
        // collection drops the result.
        if (owner.cancelled.get()) return

        if (owner.sshManager?.isConnected != true) {
            // Connect to device
            val connectionError = owner.sshManager?.connect(
                owner.hostKeyStore.loadHostKeys()
            )
            // A failed connection is reported on the main thread, and no command runs.
            if (connectionError != null){
                // Announce connection error
                SystemInfoLoader.mainHandler.post(TaskRunnable(owner, connectionError))
                // Return with error
                return
            }
        }

        val infoTasks: Array<Callable<SectionData>> = arrayOf(
            owner.generalInfoTask,
            owner.cpuInfoTask,
            owner.memoryInfoTask,
            owner.diskInfoTask,
            owner.networkInfoTask
        )
        val commands: List<Callable<SectionData>> = listOf(*infoTasks)
        var rpiDisplayData = SectionData()
        var error: MessageBase? = null

        try {
            // invokeAll blocks until every task finishes, and it returns futures in the order of
            // commands, so indexes 0–4 follow infoTasks. A null executor also lands in the catch
            // below.
            val futures = owner.executor!!.invokeAll(commands)
            // get() rethrows a task failure as ExecutionException. Because all gets come before
            // any assignment, one failure leaves every section empty and sets the error.
            val generalData = futures[0].get()
            val cpuData = futures[1].get()
            val memData = futures[2].get()
            val diskData = futures[3].get()
            val netData = futures[4].get()

            rpiDisplayData.system = generalData.system
            val network = generalData.network
            val cpuNetwork = cpuData.network
            // Network rows keep their order: general rows first, then cpu rows.
            rpiDisplayData.network = (network + cpuNetwork).toMutableList()
            rpiDisplayData.temperature = memData.temperature
            rpiDisplayData.memory = diskData.memory
            rpiDisplayData.storage = netData.storage
            rpiDisplayData.traffic = netData.traffic
            rpiDisplayData.processes = netData.processes
        } catch (e: Exception) {
            error = MessageBase(e.message)
        }

        // Data and error are posted together, and the data may be empty when there is an error.
        if (!owner.cancelled.get()) {
            // Post the collected data
            SystemInfoLoader.mainHandler.post {
                // The loader is idle again, so the activity shows its menu.
                owner.ready = false
                owner.listener?.onInfoReady(rpiDisplayData, error)
            }
        }
    }
}
