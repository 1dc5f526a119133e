package tasks

import android.os.AsyncTask
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.HostKeyStore
import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan
import it.Bratatix.raspcontroller.ssh.SSHManager

/**
 * Sends the Wake-on-LAN magic packet for the MAC address given to execute, through the wakeonlan
 * tool of the device.
 */
class ScanTask(
    activity: ActivityWakeOnLan,
    private val ssh: SSHManager,
    @JvmField var listener: Listener?
) : AsyncTask<String, Void?, MessageBase?>() {

    private val hostKeyStore = HostKeyStore(activity)
    /** Output of wakeonlan, shown to the user on success */
    private var message: String? = null

    interface Listener {
        fun onWakeOnLanResult(message: String?, error: MessageBase?)
    }

    override fun doInBackground(vararg params: String): MessageBase? {
        return try {
            if (!ssh.isConnected) {
                ssh.connect(hostKeyStore.loadHostKeys())?.let { return it }
            }
            // The MAC address is quoted for the remote shell
            val command = "wakeonlan '" + params[0].replace("'", "'\\''") + "'"
            val result = ssh.execute(command) ?: return GenericError("Error sending command: $command")
            if (!result.hasCorrectResponse) return MessageBase(result.output.trim())
            message = result.output.trim()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            MessageBase(e.message)
        }
    }

    override fun onPostExecute(error: MessageBase?) {
        listener?.onWakeOnLanResult(message, error)
    }
}
