/*
 * Connects over SSH, can install packages and copy the sensor and LED panel scripts, then either
 * clears the panel or runs the sensor script and parses its output. doInBackground chains connect,
 * runFallback and readSensor and stops at the first non-null MessageBase. The parsed reading is
 * kept in a field and handed to the ReadingListener together with that result in onPostExecute.
 * The running flag is set in onPreExecute for the two configuration modes and cleared on
 * completion or cancel.
 */
package app.zalnelor

import android.content.Context
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.OsNameChecker
import app.sftp.ProgressListener
import app.sftp.RemoteFileHelper
import app.sftp.SshSetupTask
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.io.File

class ZalneLorSensorTask(
    context: Context, ssh: SSHManager, val target: Target, val mode: Mode,
    listener: ReadingListener?
) : SshSetupTask<Void?, Any?>(context, ssh, mode == Mode.RICONFIGURAZIONE_E_LETTURA, listener) {

    enum class Target { SENSORI, LEDPANEL }
    enum class Mode { CONFIGURAZIONE_E_LETTURA, RICONFIGURAZIONE_E_LETTURA, SOLO_LETTURA, WIDGET }
    interface ReadingListener : ProgressListener {
        fun onSetupStart()
        fun onResult(reading: ZalneLorReading?, result: MessageBase?)
    }

    val sensorScript = File(RemoteFileHelper.ROOT_DIR, "zalnelor_sensor_v2.py")
    val ledPanelScript = File(RemoteFileHelper.ROOT_DIR, "zalnelor_ledpanel.py")
    var reading: ZalneLorReading? = null
    var delayMillis = 0L
    var running = false

    /**
     * Setup runs in order: install packages, copy both scripts, and for LEDPANEL clear the panel.
     * Each step returns early on error or cancel, and null means go on.
     */
    fun runFallback(): MessageBase? {
        if (isCancelled) return null
        var error: MessageBase? = installPackages(requiredPackages)
        if (error != null) return error
        if (isCancelled) return null

        val sensorNames = ZalneLorProbe.sensorScriptNames + ZalneLorProbe.fallbackNames
        error = copyFiles(listOf(sensorScript, ledPanelScript), sensorNames)
        if (error != null) return error

        if (target == Target.LEDPANEL) {
            return try {
                // Colour 0 0 0 leaves the panel dark after setup.
                val command = "sudo python $ledPanelScript clear 0 0 0"
                val res = ssh.execute(command)
                if (res == null) GenericError("Error sending command: $command")
                else ZalneLorProbe.parseDevice(res)
                    ?: res.output.takeIf { it.isNotEmpty() }?.let { MessageBase(OsNameChecker.addOsCompatibilityWarning(ssh, it, contextRef)) }
            } catch (e: Exception) {
                MessageBase(e.message)
            }
        }
        return null
    }

    override fun doInBackground(vararg prog: Void?): Any? {
        try {
            if (isCancelled) return null
            var error: MessageBase? = connect()
            // SOLO_LETTURA skips setup and only reads, while the other three modes run setup
            // first.
            if (error == null && (mode == Mode.CONFIGURAZIONE_E_LETTURA || mode == Mode.RICONFIGURAZIONE_E_LETTURA || mode == Mode.WIDGET)) error = runFallback()
            // Only SENSORI reads, and only when no reading is stored yet; the LEDPANEL target
            // never reads.
            if (error == null && reading == null && target == Target.SENSORI) error = readSensor()
            // WIDGET closes the client after success, and the other modes keep the session open.
            if (error == null && mode == Mode.WIDGET) ssh.closeClient()
            return error
        } catch (e: Exception) {
            e.printStackTrace()
            return MessageBase(e.message)
        }
    }

    fun readSensor(): MessageBase? {
        try {
            if (isCancelled) return null
            // The task waits delayMillis before reading, 0 by default. An interruption during the
            // sleep ends readSensor with null and no reading.
            Thread.sleep(delayMillis)
            if (isCancelled) return null
            val command = "sudo python $sensorScript"
            val res = ssh.execute(command) ?: return GenericError("Error sending command: $command")
            ZalneLorProbe.parseDevice(res)?.let { return it }
            val output = res.output
            reading = ZalneLorReading.parse(output)
            if (isCancelled) return null
            // Output with no parseable reading becomes the error text, or "Data not received" when
            // the output is empty, with an OS compatibility note added by OsNameChecker.
            if (reading == null) {
                val base = if (output.isEmpty()) "Data not received" else output
                return MessageBase(OsNameChecker.addOsCompatibilityWarning(ssh, base, contextRef))
            }
        } catch (e: InterruptedException) {
        } catch (e: IllegalArgumentException) {
            return MessageBase(e.message)
        }
        return null
    }

    override fun onCancelled() {
        super.onCancelled()
        running = false
    }

    @Suppress("DEPRECATION")
    override fun onPostExecute(r: Any?) {
        // The reading comes from the field, not from r, which holds only the error or null.
        running = false
        (listener as ReadingListener?)?.onResult(reading, r as MessageBase?)
    }

    override fun onPreExecute() {
        // Only the configuration modes call onSetupStart and set running; WIDGET and SOLO_LETTURA
        // leave it false.
        if (mode == Mode.CONFIGURAZIONE_E_LETTURA || mode == Mode.RICONFIGURAZIONE_E_LETTURA) {
            (listener as ReadingListener?)?.onSetupStart()
            running = true
        }
    }

    companion object {
        val requiredPackages: List<String> = listOf("python", "sense-hat")
    }
}
