/*
 * Runs a widget's command over SSH on a background thread and hands the parsed results or an error
 * to a callback on the main thread. doInBackground connects if needed using the stored host keys,
 * waits delayMs, executes the command and parses the tagged results. Failures are recorded in
 * commandResult rather than thrown, and the return value is either ScriptResults or null.
 * onPostExecute passes both on, tagged with requestId, so the caller can match each reply to its
 * request.
 */
package app.ixmera

import android.content.Context
import android.os.AsyncTask
import app.purchase.MessageBase
import app.purchase.NoResultFailure
import app.sftp.GenericError
import app.sftp.HostKeyStore
import app.sftp.SshError
import it.Bratatix.raspcontroller.ssh.SSHManager

class SshCommandTask(
    context: Context,
    val requestId: Long,
    val sshManager: SSHManager,
    val widget: UserWidget,
    var callback: TaskCallback?
) : AsyncTask<Void?, Void?, Any?>() {

    var commandResult: MessageBase? = null
    val hostKeyStore = HostKeyStore(context)
    /**
     * Set before execute to postpone the command; 0 sends it at once.
     */
    var delayMs = 0L

    override fun doInBackground(vararg voids: Void?): Any? {
        return try {
            if (isCancelled) {
                return null
            }

            // Connessione SSH
            if (!sshManager.isConnected) {
                val error: SshError? = sshManager.connect(hostKeyStore.loadHostKeys())
                if (error != null) {
                    commandResult = error
                    return null
                }
            }

            // ritardo prima dell'invio del comando
            try {
                Thread.sleep(delayMs)
            } catch (e: InterruptedException) {
                return null
            }

            if (isCancelled) {
                return null
            }

            // Invio comando
            val response = sshManager.execute(widget.command)
            if (response == null) {
                commandResult = GenericError("Error sending command " + widget.command)
                null
            } else {
                val outputString = response.output
                val res = ScriptResults.parse(outputString)
                // Output with no result tags at all counts as a failure. Empty output becomes
                // NoResultFailure, and any other output is passed on as a message so the raw text
                // can still be shown.
                if (res != null &&
                    res.result1 == null && res.result2 == null && res.result3 == null
                    && res.result4 == null && res.result5 == null && res.result6 == null
                    && res.result7 == null && res.result8 == null && res.result9 == null
                ) {
                    commandResult = if (outputString.isEmpty()) {
                        NoResultFailure()
                    } else {
                        MessageBase(outputString)
                    }
                    null
                } else {
                    res
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            commandResult = MessageBase(e.message)
            null
        }
    }

    override fun onPostExecute(scriptResults: Any?) {
        callback?.onResult(requestId, scriptResults as ScriptResults?, commandResult)
    }

    interface TaskCallback {
        fun onResult(requestId: Long, data: ScriptResults?, error: MessageBase?)
    }
}
