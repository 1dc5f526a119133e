/*
 * Base class for the file tasks: it holds a weak reference to the activity, the SSHManager for the
 * device, a host key store and the error result. Subclasses call connect from doInBackground, set
 * result on failure and return items. onPostExecute closes the optional loading dialog and hands
 * the items and result to the callback.
 */
package app.filecopy

import android.app.Activity
import android.os.AsyncTask
import app.contextmenu.Device
import app.purchase.MessageBase
import app.sftp.HostKeyStore
import app.terminal.LoadingDialog
import filemanager.FileItem
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference

abstract class RemoteTask(
        activity: Activity, val device: Device, var messageText: String?,
        var callback: ItemsCallback?
) : AsyncTask<Any?, String?, Any?>() {
    /**
     * Weak so that a running task does not keep a closed activity alive; each use checks get() for
     * null.
     */
    val activityRef = WeakReference(activity)
    val sshManager = SSHManager.getInstance(device)
    /**
     * Error or action reported to the callback; null means success.
     */
    var result: MessageBase? = null
    var progressDialog: LoadingDialog? = null
    val hostKeyStore = HostKeyStore(activity)

    override fun onPreExecute() {
        super.onPreExecute()
        messageText?.let { message ->
            activityRef.get()?.let {
                progressDialog = LoadingDialog.show(it, message, false, null)
            }
        }
    }

    override fun onProgressUpdate(vararg values: String?) {
        super.onProgressUpdate(*values)

        // Aggiorna il messaggio nel progress dialog
        progressDialog?.messageView?.text = values[0]

        // Notifica la callback
        callback?.onProgress(values[0])
    }

    /**
     * Si connette se non già connesso.
     * @return l'errore di connessione, oppure null
     */
    fun connect(): MessageBase? {
        // When already connected, there is no connection attempt and no progress message.
        if (!sshManager.isConnected) {
            activityRef.get()?.let {
                publishProgress(it.getString(R.string.connessione))
            }

            val error = sshManager.connect(hostKeyStore.loadHostKeys())
            if (error != null) {
                return error
            }
        }

        return null
    }

    override fun onCancelled() {
        super.onCancelled()
        // Cancelling disconnects the device's SSH manager.
        sshManager.disconnect()
    }

    /**
     * Inoltra il risultato a onPostExecute(List<FileItem>?).
     * @param result
     */
    override fun onPostExecute(result: Any?) {
        // Bridges AsyncTask's untyped result to the typed overload that subclasses override.
        onPostExecute(result as List<FileItem>?)
    }

    /**
     * Chiude il progress dialog e passa i file e l'eventuale errore alla callback.
     */
    open fun onPostExecute(result: List<FileItem>?) {
        super.onPostExecute(result)

        // An IllegalArgumentException from dismissing the dialog is swallowed so the callback
        // still runs.
        try {
            progressDialog?.apply {
                if (isShowing)
                    dismiss()
            }
        } catch (e: IllegalArgumentException) {
            // Eccezione ignorata
        }

        // A null item list is delivered as an empty list.
        callback?.deliverItems(result.orEmpty(), this.result)
    }
}
