/*
 * Connects an SSHManager for the given Device on an AsyncTask. The Listener gets a connecting
 * status before the work and the connect result after it. The background step first closes any
 * connected client, then connects using the supplied host keys. Once the task is cancelled, no
 * result is delivered and onCancelled disconnects.
 */
package app.sftp

import android.app.Activity
import android.os.AsyncTask
import app.contextmenu.Device
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference

class SshConnectTask(activity: Activity,
                     val host: Device,
                     val hostKeys: List<SshHostKey>,
                     var listener: Listener?): AsyncTask<Void, Void, SshError?>() {
    interface Listener {
        fun onStatus(status: String)
        fun onResult(result: SshError?)
    }

    /**
     * Held weakly, so when the activity is gone the status callback is skipped.
     */
    val activityRef = WeakReference(activity)
    val ssh = SSHManager(host)

    override fun onPreExecute() {
        val activity = activityRef.get() ?: return
        listener?.onStatus(activity.getString(R.string.connessione))
    }

    override fun doInBackground(vararg params: Void?): SshError? {
        if (isCancelled) {
            return null
        } else if (ssh.isConnected) {
            ssh.closeClient()
        }

        return ssh.connect(hostKeys)
    }

    override fun onPostExecute(result: SshError?) {
        if (!isCancelled) {
            listener?.onResult(result)
        }
    }

    override fun onCancelled() {
        super.onCancelled()
        ssh.disconnect(true)
    }
}
