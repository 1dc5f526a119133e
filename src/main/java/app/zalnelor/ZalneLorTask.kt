/*
 * Base AsyncTask for panel commands. Subclasses implement doInBackground to return a MessageBase
 * or null, and onPostExecute passes that value to the ResultListener. It shares the SSH manager,
 * the remote LED panel script path and the host key store, and cancelling disconnects SSH.
 */
package app.zalnelor

import android.content.Context
import android.os.AsyncTask
import app.purchase.MessageBase
import app.sftp.HostKeyStore
import app.sftp.RemoteFileHelper
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.io.File
import java.lang.ref.WeakReference

abstract class ZalneLorTask(
    context: Context, @JvmField val ssh: SSHManager,
    @JvmField var listener: ResultListener?
) : AsyncTask<Void?, Void?, Any?>() {
    init {
        WeakReference(context)
    }

    @JvmField val scriptFile: File = File(RemoteFileHelper.ROOT_DIR, "zalnelor_ledpanel.py")
    @JvmField val hostKeyStore = HostKeyStore(context)
    override fun onCancelled() {
        super.onCancelled()
        // Disconnecting on cancel drops the session, so the next task reconnects, because
        // subclasses connect only when ssh.isConnected is false.
        ssh.disconnect()
    }

    @Suppress("DEPRECATION")
    override fun onPostExecute(r: Any?) {
        // The cast expects r to be a MessageBase or null, and null means success.
        listener?.onResult(r as MessageBase?)
    }

    interface ResultListener { fun onResult(result: MessageBase?) }
}
