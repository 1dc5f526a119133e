/*
 * Reads temperature and humidity from a DHT sensor on a remote host over SSH in the background and
 * hands the result to a ReadListener. doInBackground connects first. In every mode except
 * SOLO_LETTURA it then installs requiredPackages and copies the Python script, and it runs the
 * script only when no Reading is held yet. Errors travel as the returned MessageBase, and
 * onPostExecute passes it to the listener together with the reading field. This class sets running
 * to true only in onPreExecute for the two configuration modes, and clears it on completion or
 * cancel.
 */
package sensor.dht

import android.content.Context
import app.purchase.DhtReadError
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.OsNameChecker
import app.sftp.ProgressListener
import app.sftp.RemoteFileHelper
import app.sftp.SshSetupTask
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.io.File

/**
 * The last superclass flag is true only for RICONFIGURAZIONE_E_LETTURA.
 */
class DhtReadTask(
        context: Context, sshManager: SSHManager,
        private val sensor: String, private val pinNumber: Int, private val mode: ReadMode, listener: ReadListener?
) :
        SshSetupTask<Void, Any?>(context, sshManager, mode == ReadMode.RICONFIGURAZIONE_E_LETTURA, listener)
{
    /**
     * Script path on the remote host, under RemoteFileHelper.ROOT_DIR; the same path is both
     * copied to and executed.
     */
    private val scriptFile: File
    /**
     * Pause before the command is sent; 0 means no wait.
     */
    var delayMillis: Long = 0
    var running: Boolean = false
    /**
     * Stays null until some script output parses; once it is set, doInBackground skips any further
     * read in this task.
     */
    private var reading: Reading? = null

    init {
        scriptFile = File(RemoteFileHelper.ROOT_DIR, "dht_v6.py")
    }

    override fun onCancelled()
    {
        super.onCancelled()
        running = false
    }

    interface ReadListener : ProgressListener
    {
        fun onReadStart()

        fun onReadingResult(reading: Reading?, err: MessageBase?)
    }

    enum class ReadMode
    {
        CONFIGURAZIONE_E_LETTURA, //alla prima lettura
        RICONFIGURAZIONE_E_LETTURA, //alla variazione di un parametro
        SOLO_LETTURA, //successive letture
        WIDGET
    }

    /**
     * Each model carries a code string; names lists the constant names in declaration order,
     * DHT11, DHT22, AM2302.
     */
    enum class SensorModel constructor(val code: String)
    {
        DHT11("11"),
        DHT22("22"),
        AM2302("2302");
        companion object {
            val names = values().map { it.name }.toTypedArray()
        }
    }

    override fun doInBackground(vararg params: Void): Any?
    {
        try
        {
            if (!isCancelled) {
                var result: MessageBase? = connect()
                if (result == null) {
                    // The script is copied only when the install returned no error, and any setup
                    // error ends the task before a read is attempted.
                    if (mode == ReadMode.CONFIGURAZIONE_E_LETTURA || mode == ReadMode.RICONFIGURAZIONE_E_LETTURA || mode == ReadMode.WIDGET) {
                        if (!isCancelled) //installazione se non rilevato
                            result = installPackages(requiredPackages)

                        if (result == null && !isCancelled)//rilevamento versione script
                            result = copyFiles(listOf(scriptFile), scriptNames)

                        if (result != null)
                            return result
                    }

                    if (reading == null)
                        result = readFromSensor()

                    if (result != null)
                        return result

                    // WIDGET mode closes the SSH client only after a successful read, because
                    // error results have already returned above.
                    if (mode == ReadMode.WIDGET)
                        ssh.closeClient()
                }

                return result
            }
        }
        catch (e: Exception)
        {
            // Any exception becomes a MessageBase carrying its message, so the listener still
            // receives onReadingResult.
            e.printStackTrace()
            return MessageBase(e.message)
        }

        // Reached only when the task was already cancelled before connecting.
        return null
    }


    /**
     * Returns null on success, with reading set, or on cancellation; otherwise it returns an error
     * saying why no reading was produced. Cancellation is checked before the sleep, before the
     * command and after parsing.
     */
    private fun readFromSensor(): MessageBase? {
        var result: MessageBase? = null
        try {
            if (isCancelled) return null
            Thread.sleep(delayMillis)

            if (isCancelled) return null
            // For example, sensor "22" and pin 4 give "sudo python3 <root>/dht_v6.py 22 4".
            val comando = "sudo python3 $scriptFile $sensor $pinNumber"
            val risposta = ssh.execute(comando)
            if (risposta == null)
                result = GenericError("Error sending command: $comando")
            else {
                val readResult = risposta.output

                // This exact script output is reported as a DhtReadError instead of being
                // parsed.
                if (readResult == "Failed to get reading. Is the sensor connected? Is the pin number correct?")
                    result = DhtReadError(readResult)
                else
                {
                    reading = Reading.parse(readResult)
                    if (isCancelled) return null

                    if (reading == null) {
                        // Empty output is reported as "Data not received"; otherwise the raw
                        // output is reported, with an OS compatibility warning added by
                        // OsNameChecker.
                        val msgErrore = if (readResult.isNotEmpty()) readResult else "Data not received"
                        result = MessageBase(OsNameChecker.addOsCompatibilityWarning(ssh, msgErrore, contextRef))
                    }
                }
            }
        } catch (e: InterruptedException) {
        }
        // An InterruptedException ends the read silently, and the method returns whatever result
        // already held, which is null if the interrupt came during the sleep.
        return result
    }

    override fun onPostExecute(result: Any?)
    {
        // Cleared in every mode, including those that never set it.
        running = false
        (listener as ReadListener?)?.onReadingResult(reading, result as MessageBase?)
    }

    override fun onPreExecute()
    {
        // SOLO_LETTURA and WIDGET runs start without onReadStart and without setting running.
        if (mode == ReadMode.CONFIGURAZIONE_E_LETTURA || mode == ReadMode.RICONFIGURAZIONE_E_LETTURA) {
            (listener as ReadListener?)?.onReadStart()
            running = true
        }
    }

    companion object
    {
        val requiredPackages = listOf("python3", "python3-rpi.gpio")
        // Older script file names, passed to copyFiles alongside the current script.
        private val scriptNames = listOf("dht_v5.py", "dht_v4.py", "dht_v3.py", "dht_v2.py", "dht.py")
    }
}
