/*
 * Reads a BMP/BME sensor on a remote host over SSH in the background and reports the parsed
 * SensorReading or an error to a ReadListener. The setup modes first try the read script and, if
 * that gives no values, install the Python packages and copy the script before reading again.
 * SOLO_LETTURA goes straight to the direct read. The reading and the returned error are passed on
 * together in onPostExecute.
 */
package minevia

import android.content.Context
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.OsNameChecker
import app.sftp.ProgressListener
import app.sftp.RemoteFileHelper
import app.sftp.SshSetupTask
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.io.File

class BmpReadTask(
    context: Context,
    sshManager: SSHManager,
    private val mode: ReadMode,
    i2cAddress: String?,
    seaLevel: Double?,
    listener: ReadListener?
) : SshSetupTask<Void?, Any?>(context, sshManager, mode == ReadMode.RICONFIGURAZIONE_E_LETTURA, listener) {
    private val scriptFile: File
    /**
     * Built once in init from the script path, the I2C address and the sea-level pressure, and
     * used by both read paths.
     */
    private var command: String
    /**
     * Stays null until a parse succeeds; readDirect runs only while it is still null.
     */
    private var reading: SensorReading? = null
    /**
     * Milliseconds to sleep before the direct read; 0 means no wait.
     */
    var delay: Long = 0
    /**
     * Set only in onPreExecute, and only for the two configuration modes.
     */
    var configuring = false
    override fun doInBackground(vararg params: Void?): MessageBase? {
        try {
            if (isCancelled) return null
            var error: MessageBase? = connect()
            if (error == null) {
                if (mode == ReadMode.CONFIGURAZIONE_E_LETTURA || mode == ReadMode.RICONFIGURAZIONE_E_LETTURA || mode == ReadMode.WIDGET) {
                    error = readWithSetup()
                }
                // A successful quick read in readWithSetup has already set the reading, so this
                // second command is skipped.
                if (error == null && reading == null) {
                    error = readDirect()
                }
                if (error == null) {
                    if (mode == ReadMode.WIDGET) {
                        // Widget reads close the SSH client once they succeed; other modes leave
                        // it open.
                        ssh.closeClient()
                    }
                    return null
                }
            }
            return error
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception becomes an error message instead of ending the task abruptly.
            return MessageBase(e.message)
        }
    }

    private fun readWithSetup(): MessageBase? {
        if (isCancelled) return null
        // When overwrite is false, a read is tried first, and a parsed result ends setup early
        // without installing anything.
        if (!overwrite) {
            publishResource(R.string.lettura)
            val result = SSHManager.executeCommand(ssh, command, attemptIsCritical = false, maxAttempts = 2)
            if (result != null) {
                reading = SensorReading.parse(result.output)
                if (reading != null) return null
            }
        }
        if (isCancelled) return null
        var error = installPackages(
            packageNames
        )
        if (error != null) return error
        if (isCancelled) return null
        error = copyFiles(
            listOf(scriptFile),
            scriptNames
        )
        return error
    }

    private fun readDirect(): MessageBase? {
        try {
            if (isCancelled) return null
            // An interrupt during this sleep is swallowed, and the method returns null with the
            // reading still unset.
            Thread.sleep(delay)
            if (isCancelled) return null
            val result = SSHManager.executeCommand(ssh, command, attemptIsCritical = false, maxAttempts = 2)
                ?: return GenericError("Error sending command: $command")
            val output = result.output
            reading = SensorReading.parse(output)
            if (reading == null) {
                // Empty output becomes "Data not received"; otherwise the raw script output is
                // shown, with the OS compatibility note from OsNameChecker added.
                var error = if (!output.isEmpty()) output else "Data not received"
                error = OsNameChecker.addOsCompatibilityWarning(ssh, error, contextRef)
                return MessageBase(error)
            }
        } catch (ignored: InterruptedException) {
        }
        return null
    }

    /**
     * The reading can be null even when the error is null, for example after an interrupted sleep
     * in readDirect.
     */
    override fun onPostExecute(result: Any?) {
        (listener as ReadListener?)?.onReadFinished(reading, result as MessageBase?)
    }

    override fun onPreExecute() {
        if (mode == ReadMode.CONFIGURAZIONE_E_LETTURA || mode == ReadMode.RICONFIGURAZIONE_E_LETTURA) {
            (listener as ReadListener?)?.onReadStarted()
            configuring = true
        }
    }

    companion object {
        val scriptNames: List<String> = listOf(
            "bmp_v5.py", "bmp_v4.py", "bmp_v3.py", "bmp_v2.py", "bmp.py"
        )
        val packageNames: List<String> = listOf(
            "python3", "python3-smbus"
        )
        val i2cAddresses: List<String> = listOf(
            "0x76", "0x77"
        )
    }

    enum class ReadMode {
        /**
         * Configura i sensori e ne legge i valori. Visualizza il dialog di attesa
         */
        CONFIGURAZIONE_E_LETTURA,

        /**
         * Riconfigura i sensori e ne rileve i dati. Visualizza il dialog di attesa
         */
        RICONFIGURAZIONE_E_LETTURA,

        /**
         * Legge solamente i dati dei sensori. Non visualizza il dialog di attesa
         */
        SOLO_LETTURA,

        /**
         * Lettura per il sensore del widget. Non visualizza il dialog di attesa
         */
        WIDGET
    }

    interface ReadListener : ProgressListener {
        fun onReadStarted()
        fun onReadFinished(sensorsData: SensorReading?, error: MessageBase?)
    }

    init {
        scriptFile = File(RemoteFileHelper.ROOT_DIR, "bmp_v6.py")
        // For example, a null i2cAddress and a seaLevel of 1000.0 give "sudo python3
        // <ROOT_DIR>/bmp_v6.py -a 0x76 -s 1000.0"; 0x76 and 1013.25 are the defaults.
        command =
            """sudo python3 $scriptFile -a ${if (i2cAddress == null) "0x76" else i2cAddress} -s ${if (seaLevel == null) 1013.25 else seaLevel}"""
    }
}
