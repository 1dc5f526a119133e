/*
 * Runs a power command on a remote host off the main thread and reports the outcome. If the
 * manager is not connected, it connects first using host keys from the store. It then executes the
 * command and closes the client. Whatever message results, or null, is passed to the callback on
 * the main thread.
 */
package app.sftp

import android.content.Context
import android.os.AsyncTask
import app.purchase.MessageBase
import it.Bratatix.raspcontroller.ssh.SSHManager

class AsyncCommandTask(
    context: Context,
    val manager: SSHManager,
    val action: PowerAction,
    var callback: Callback?
) : AsyncTask<Void, Void, MessageBase?>() {

    val hostKeyStore = HostKeyStore(context)

    enum class PowerAction(val command: String) {
        SPEGNI("sudo /sbin/shutdown -h now"),
        RIAVVIA("sudo /sbin/reboot")
    }

    fun interface Callback {
        fun onResult(result: MessageBase?)
    }

    override fun doInBackground(vararg params: Void): MessageBase? {
        try {
            // Cancellation is checked before connecting and again before executing, so a task
            // cancelled in time never sends the command and returns null.
            if (isCancelled) return null
            if (!manager.isConnected) {
                val connectError = manager.connect(hostKeyStore.loadHostKeys())
                if (connectError != null) {
                    return connectError
                }
            }
            if (isCancelled) return null
            val response = manager.execute(action.command, true)
            if (response == null) {
                return GenericError("Error sending command: ${action.command}")
            } else {
                try {
                    manager.closeClient()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val output = response.output
                // An empty output falls through to the final null return, the same result a
                // cancelled task gives.
                if (output.isNotEmpty()) return MessageBase(output)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception becomes a message carrying its text, which reaches the callback like a
            // normal result.
            return MessageBase(e.message)
        }
        return null
    }

    override fun onCancelled() {
        super.onCancelled()
        // After cancellation onPostExecute is not called, so the callback receives nothing; the
        // manager's connection is dropped here instead.
        manager.disconnect()
    }

    override fun onPostExecute(result: MessageBase?) {
        callback?.onResult(result)
    }
}
