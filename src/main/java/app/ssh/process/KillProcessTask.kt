/*
 * Kills one remote process over SSH off the main thread, either by pid or, when killAll is set,
 * every process with the same command name. onPreExecute shows a cancellable loading dialog,
 * doInBackground connects if needed and runs the command, and onPostExecute closes the dialog and
 * gives the listener null on success or a MessageBase describing the failure.
 */
package app.ssh.process

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.HostKeyStore
import app.terminal.LoadingDialog
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference

class KillProcessTask(context: Context,
                      private val sshManager: SSHManager,
                      private val process: ProcessInfo,
                      private val killAll: Boolean,
                      listener: KillCallback?) :
    AsyncTask<Void?, Void?, Any>() {

    /**
     * Receives the outcome; onCancelled never calls it, so a cancelled kill reports nothing.
     */
    var listener: KillCallback?
    private var loadingDialog: LoadingDialog? = null
    private val contextRef: WeakReference<Context?>
    private val hostKeyStore: HostKeyStore

    interface KillCallback {
        fun onKillResult(messageBase: MessageBase?)
    }

    override fun onPreExecute() {
        val context = contextRef.get()
        // The dialog needs an Activity; with any other context, or once the context is collected,
        // the task runs with no dialog and no way to cancel it from the screen.
        if (context != null && context is Activity) {
            loadingDialog = LoadingDialog.create(context,
                "kill",
                false
            ) {
                // Cancelling drops the SSH session, marks the task cancelled and swaps the dialog
                // text until onCancelled closes the dialog.
                sshManager.disconnect()
                cancel(true)
                loadingDialog?.messageView?.setText(R.string.annullamento_in_corso)
            }
        }
    }

    protected override fun doInBackground(vararg params: Void?): Any? {
        try {
            if (!isCancelled) {
                if (!sshManager.isConnected) {
                    val error =
                        sshManager.connect(hostKeyStore.loadHostKeys())
                    // A connection error becomes the task result itself, so onPostExecute passes
                    // it straight to the listener.
                    if (error != null) return error
                }

                if (!isCancelled) {
                    val command: String
                    // the process name is quoted for the remote shell
                    command = if (killAll) "killall '" + process.command.replace("'", "'\\''") + "'"
                    else "kill -9 " + process.pid

                    val result: SSHManager.ExecResult? = sshManager.execute(command)

                    // No result means the command could not be sent; any text the kill prints is
                    // treated as an error message, and empty output falls through to null, meaning
                    // success.
                    if (result == null) {
                        return GenericError("Error sending command: $command")
                    } else if (!result.output.isEmpty())
                        return MessageBase(result.output)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return MessageBase(e.message)
        }
        return null
    }

    override fun onCancelled() {
        super.onCancelled()
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            /*no-op*/
        }
    }

    protected override fun onPostExecute(errore: Any?) {
        // The cast requires every non-null result to be a MessageBase.
        val errorMessage = errore as MessageBase?
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                loadingDialog!!.dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            /*no-op*/
        }
        listener?.onKillResult(errorMessage)
    }

    init {
        contextRef = WeakReference(context)
        this.listener = listener
        hostKeyStore = HostKeyStore(context)
    }
}
