package tasks

import android.app.Activity
import app.purchase.MessageBase
import app.sftp.ProgressListener
import app.sftp.SshSetupTask
import it.Bratatix.raspcontroller.ssh.SSHManager

/**
 * Installa il pacchetto wakeonlan sul dispositivo. With reinstall true it is installed again even
 * when already present.
 */
class WolScanTask(
    activity: Activity,
    ssh: SSHManager,
    reinstall: Boolean,
    listener: WolTaskListener?
) : SshSetupTask<Void?, MessageBase?>(activity, ssh, reinstall, listener) {

    interface WolTaskListener : ProgressListener {
        fun updateWaitMessage(message: String)
        fun onScanResult(error: MessageBase?)
        override fun onProgress(progress: String) = updateWaitMessage(progress)
    }

    override fun doInBackground(vararg params: Void?): MessageBase? {
        return try {
            connect() ?: installPackage("wakeonlan")
        } catch (e: Exception) {
            e.printStackTrace()
            MessageBase(e.message)
        }
    }

    override fun onPostExecute(error: MessageBase?) {
        (listener as? WolTaskListener)?.onScanResult(error)
    }
}
