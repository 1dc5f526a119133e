/*
 * Reads server monitoring values over SSH as a background task. doInBackground connects, then in
 * the two configuration modes installs the required packages and copies the script. It then runs
 * the script with sudo python3 and parses the output through MonitorData.parse. Each step runs
 * only if the one before returned no error. onPostExecute hands the parsed data and any error to
 * the Listener. The running flag is set in onPreExecute only for configuration modes and is
 * cleared on completion or cancellation.
 */
package monitor

import android.content.Context
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.OsNameChecker
import app.sftp.ProgressListener
import app.sftp.RemoteFileHelper
import app.sftp.SshSetupTask
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.io.File

/**
 * Task per leggere i valori di monitoraggio del server.
 */
class MonitorTask(
    context: Context,
    ssh: SSHManager,
    private val mode: ReadMode,
    listener: Listener?,
) : SshSetupTask<Void?, MessageBase?>(context, ssh, mode == ReadMode.RICONFIGURAZIONE_E_LETTURA, listener) {

    /**
     * The two configuration modes install packages and copy scripts before reading; SOLO_LETTURA
     * only connects and runs the script. Only RICONFIGURAZIONE_E_LETTURA passes true as the third
     * SshSetupTask argument.
     */
    enum class ReadMode {
        CONFIGURAZIONE_E_LETTURA,
        RICONFIGURAZIONE_E_LETTURA,
        SOLO_LETTURA,
    }

    companion object {
        /**
         * Installed through installPackages in the two configuration modes.
         */
        val requiredPackages = listOf("python3", "python3-psutil")

        /**
         * Passed to copyFiles together with scriptFile.
         */
        val monitoringScripts = listOf(
            "monitoring_v10.py",
            "monitoring_v9.py",
            "monitoring_v8.py",
            "monitoring_v7.py",
            "monitoring_v6.py",
            "monitoring_v5.py",
            "monitoring_v4.py",
            "monitoring_v3.py",
            "monitoring_v2.py",
            "monitoring.py"
        )
    }

    interface Listener: ProgressListener {
        fun attendere()
        fun onCaricamentoMonitoringCompletato(result: MonitorData?, errore: MessageBase?)
        fun mostraErrore(messaggio: String)
        /**
         * Progress text is shown through mostraErrore.
         */
        override fun onProgress(progress: String) = mostraErrore(progress)
    }


    /**
     * Set by runMonitoringScript; while it is non-null, doInBackground returns without running the
     * script again.
     */
    private var data: MonitorData? = null
    var running = false
    /**
     * Pause in milliseconds before the script runs; 0 means no wait.
     */
    var delayMs: Long = 0

    private val scriptFile = File(RemoteFileHelper.ROOT_DIR, "monitoring_v11.py")

    override fun doInBackground(vararg params: Void?): MessageBase? {
        return try {
            if (isCancelled)
                return null

            // A connection error skips installation, copying and reading, and is returned as the
            // result.
            var error: MessageBase? = connect()
            if (
                error == null &&
                (mode == ReadMode.CONFIGURAZIONE_E_LETTURA || mode == ReadMode.RICONFIGURAZIONE_E_LETTURA)
            ) {
                if (!isCancelled) {
                    error = installPackages(requiredPackages)
                    if (error == null && !isCancelled) {
                        error = copyFiles(listOf(scriptFile), monitoringScripts)
                    }
                }

            }
            if (error == null) {
                if (data != null)
                    return error
                error = runMonitoringScript()
                if (error == null) {
                    return error
                }
            }

            error
        } catch (ex: Exception) {
            // Any exception becomes a MessageBase carrying its message, so onPostExecute still
            // reports to the listener.
            ex.printStackTrace()
            MessageBase(ex.message)
        }
    }


    /** Esegue lo script di monitoraggio Python e ne analizza il risultato */
    private fun runMonitoringScript(): MessageBase? {
        try {
            // Cancellation is checked both before and after the sleep, so a task cancelled during
            // the delay sends no command.
            if (isCancelled) return null

            Thread.sleep(delayMs)
            if (isCancelled) return null

            val command = "sudo python3 $scriptFile"
            // A null result from execute is reported as a GenericError naming the command.
            val sshResult = ssh.execute(command)
                ?: return GenericError("Error sending command: $command")

            val output = sshResult.output

            data = MonitorData.parse(output)
            // When the output cannot be parsed, the output itself becomes the error text, or a
            // fixed message if it is empty, with an OS compatibility warning added.
            if (data == null) {
                val messaggio = if (output.isNotEmpty()) output else "Data not received"
                return MessageBase(OsNameChecker.addOsCompatibilityWarning(ssh, messaggio, contextRef))
            }
        } catch (e: InterruptedException) {}

        // Reached on success and also after an InterruptedException during the sleep, which is
        // swallowed and leaves data unchanged.
        return null
    }

    override fun onCancelled() {
        super.onCancelled()
        running = false
    }

    override fun onPostExecute(error: MessageBase?) {
        // The result reaches the listener only if it implements Listener.
        running = false
        (listener as? Listener)?.onCaricamentoMonitoringCompletato(data, error)
    }

    override fun onPreExecute() {
        // Only configuration modes show the wait state and set running; a plain read leaves
        // running false.
        if (
            mode == ReadMode.RICONFIGURAZIONE_E_LETTURA ||
            mode == ReadMode.CONFIGURAZIONE_E_LETTURA
        ) {
            (listener as? Listener)?.attendere()
            running = true
        }
    }

}
