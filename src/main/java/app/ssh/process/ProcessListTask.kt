/*
 * Reads the remote process list over SSH off the main thread. doInBackground connects if needed,
 * runs top -v to learn whether top accepts a memory-unit option, then runs top once in batch mode
 * and parses each row under the header with ProcessInfo.parseLine. Failures are kept in
 * errorResult instead of being returned, so onPostExecute can give the listener either the process
 * list or an error; if the task is cancelled, AsyncTask calls onCancelled instead, which only
 * drops the SSH session.
 */
package app.ssh.process

import android.content.Context
import android.os.AsyncTask
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.HostKeyStore
import app.sftp.OsNameChecker
import app.sftp.ProgressListener
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference

class ProcessListTask(context: Context,
                      private val sshManager: SSHManager,
                      var listener: ProcessListCallback?) :
    AsyncTask<Void?, Void?, Any?>() {

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread;
     * stays null when no error was recorded.
     */
    private var errorResult: MessageBase? = null
    private val contextRef: WeakReference<Context?>
    private val hostKeyStore: HostKeyStore

    interface ProcessListCallback : ProgressListener {
        fun onProcessesLoaded(process: List<ProcessInfo>?, error: MessageBase?)
    }

    /**
     * Returns the filtered process list on success and null in every other case.
     */
    protected override fun doInBackground(vararg voids: Void?): Any? {
        try {
            // isCancelled is checked before each remote step, so a cancelled task stops between
            // commands.
            if (!isCancelled) {
                if (!sshManager.isConnected) {
                    val error =
                        sshManager.connect(hostKeyStore.loadHostKeys())
                    if (error != null) {
                        // The error is stored, not returned, because onPostExecute casts the task
                        // result to a list.
                        errorResult = error
                        return null
                    }
                }

                if (!isCancelled) {
                    val output: String
                    val command: String = "top -v"

                    val result: SSHManager.ExecResult? = sshManager.execute(command)
                    if (result == null) {
                        errorResult = GenericError("Error sending command: $command")
                        return null
                    } else output = result.output

                    if (!isCancelled) {
                        // choose the command by the options that top -v lists
                        val supportsMemoryUnit = output.contains("-bcE")
                        val command: String
                        val result: SSHManager.ExecResult?
                        val result1: String
                        val processi: List<String>

                        if (supportsMemoryUnit) {
                            // -b selects batch output, -n 1 a single iteration and -w 512 a width
                            // of 512 columns; -E k is passed only where top -v listed the option.
                            command = "top -n 1 -b -w 512 -E k"
                            result = sshManager.execute(command)
                            if (result == null) {
                                errorResult = GenericError("Error sending command: $command")
                                return null
                            } else result1 = result.output
                            // Lines ending in either \r\n or \n are split the same way.
                            processi = result1.split(regex = Regex("\\r?\\n"))
                        } else {
                            command = "top -n 1 -b -w 512"
                            result = sshManager.execute(command)
                            if (result == null) {
                                errorResult = GenericError("Error sending command: $command")
                                return null
                            } else result1 = result.output
                            processi = result1.split(regex = Regex("\\r?\\n"))
                        }

                        // With fewer than 8 lines, or when line 7 is not the header printed by
                        // top, there is no header and data, so OsNameChecker builds the error from
                        // the raw output.
                        if (processi.size < 8 || !processi[6].trim().startsWith("PID")) { // not enough lines or no header
                            if (!isCancelled) {
                                errorResult =
                                    MessageBase(
                                        OsNameChecker.addOsCompatibilityWarning(
                                            sshManager,
                                            result1,
                                            contextRef
                                        )
                                    )
                            }
                        } else {
                            // Index 6 holds the header, so process rows start at index 7.
                            val data = processi.subList(7, processi.size)
                            try {
                                // One unparsable row fails the whole list, and its
                                // RuntimeException message becomes the error.
                                val allProcesses = data.map { ProcessInfo.parseLine(it) }
                                // remove the top command
                                return allProcesses.filter { it.command != "top" }

                            } catch (e: RuntimeException) {
                                errorResult = MessageBase(e.message)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any other exception ends the task with its message as the error.
            errorResult = MessageBase(e.message)
        }
        return null
    }

    override fun onCancelled() {
        super.onCancelled()
        // A cancelled task skips onPostExecute, so the listener is not called here; only the
        // session is closed.
        sshManager.disconnect()
    }

    @Suppress("UNCHECKED_CAST")
    protected override fun onPostExecute(processi: Any?) {
        // On success the list arrives with a null error; on failure the list is null and
        // errorResult explains why.
        if (listener != null) {
            (listener as ProcessListCallback)
                .onProcessesLoaded(processi as List<ProcessInfo>?, errorResult)
        }
    }

    override fun onPreExecute() {
        val context = contextRef.get()
        if (context != null && listener != null) {
            // Reports the reading message through the ProgressListener side of the callback before
            // any background work starts.
            listener!!.onProgress(context.getString(R.string.lettura))
        }
    }

    init {
        // The task reaches the context only through this weak reference, which onPreExecute and
        // the compatibility warning read.
        contextRef = WeakReference(context)
        this.listener = listener
        hostKeyStore = HostKeyStore(context)
    }
}
