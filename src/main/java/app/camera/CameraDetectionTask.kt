/*
 * Runs "vcgencmd get_camera" over SSH on a background thread and parses the two flags of its
 * output into supported and detected. If the shared SSHManager is not connected, it connects
 * first. doInBackground returns null or an error object, and onPostExecute passes both flags and
 * that error to the listener.
 */
package app.camera

import android.content.Context
import android.os.AsyncTask
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.HostKeyStore
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.util.regex.Pattern

/**
 * Task che cerca di capire se una telecamera è abilitata sull'RPi.
 * Utilizza il comando "vcgencmd get_camera"
 */
class CameraDetectionTask(
    context: Context,
    val ssh: SSHManager,
    var listener: CameraDetectionListener?
) :
    AsyncTask<Void, Void, Any?>() {

    val hostKeyStore = HostKeyStore(context)
    /**
     * Both flags start true. They keep that value when the output lacks the key, when the command
     * is not sent, or when the task ends with an error.
     */
    var supported = true
    var detected = true

    override fun doInBackground(vararg params: Void): Any? {
        var error: MessageBase? = null
        try {
            if (isCancelled) return null
            if (!ssh.isConnected) {
                val connectionError = ssh.connect(hostKeyStore.loadHostKeys())
                if (connectionError != null) {
                    return connectionError
                }
            }

            if (isCancelled) return null

            val nomeComando = "vcgencmd get_camera"
            val cmd = ssh.execute(nomeComando)
            if (cmd == null) {
                return GenericError("Error sending command: $nomeComando")
            }

            val responseStr = cmd.output

            // "supported=1 detected=1"
            // "supported=0 detected=0"

            val patternReg = Pattern.compile("supported=(.)")
            // find() takes the first match, and "(.)" captures a single character, so "supported=1
            // detected=0" gives supported true and detected false.
            val matcherReg = patternReg.matcher(responseStr)
            if (matcherReg.find())
                supported = (matcherReg.group(1) == "1")

            val patternDev = Pattern.compile("detected=(.)")
            val matcherDev = patternDev.matcher(responseStr)
            if (matcherDev.find())
                detected = (matcherDev.group(1) == "1")

        } catch (e: Exception) {
            e.printStackTrace()
            error = MessageBase(e.message)
        }
        return error
    }

    override fun onCancelled() {
        super.onCancelled()
        ssh.disconnect()
    }

    /**
     * The result is cast to MessageBase?, so every non-null value returned above has to be one.
     * After cancellation this method does not run, and onCancelled only disconnects.
     */
    override fun onPostExecute(errorMessage: Any?) {
        listener?.onCameraDetected(supported, detected, errorMessage as MessageBase?)
    }

    interface CameraDetectionListener {
        fun onCameraDetected(supported: Boolean, detected: Boolean, error: MessageBase?)
    }
}
