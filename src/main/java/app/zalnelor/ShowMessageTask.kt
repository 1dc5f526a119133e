/*
 * Works like the panel clear task but sends a text message to show on the panel, with a colour and
 * a duration in seconds, and connects over SSH first when needed.
 */
package app.zalnelor

import android.content.Context
import app.purchase.MessageBase
import app.sftp.GenericError
import app.store.LedPanelSettings
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.util.Locale

class ShowMessageTask(
    context: Context,
    ssh: SSHManager,
    var message: String?,
    val settings: LedPanelSettings,
    val seconds: Int,
    listener: ResultListener?
) : ZalneLorTask(context, ssh, listener) {

    /**
     * Cancellation is checked before connecting and again before sending, so a cancel during a
     * slow connect skips the command.
     */
    override fun doInBackground(vararg params: Void?): Any? {
        if (isCancelled) return null
        val connectError = if (ssh.isConnected) null else ssh.connect(hostKeyStore.loadHostKeys())
        return if (connectError == null) {
            if (isCancelled) null
            else try {
                // Single quotes keep the shell from expanding $, ` and \ in the message
                message = message?.replace("'", "'\\''")
                // After the escaping, it's becomes it'\''s: the first quote closes the quoted
                // word, \' adds a literal quote, and the next quote reopens it. The field itself
                // is overwritten with the escaped text.
                val command = String.format(
                    Locale.ENGLISH, "sudo python %s show_message '%s' %d %d %d %d",
                    scriptFile, message, settings.red, settings.green, settings.blue, seconds
                )
                val res = ssh.execute(command)
                // Results map as in the clear task: null means it was not sent, then the
                // device-not-found failure, then non-empty output as a message, else null.
                if (res == null) GenericError("Error sending command: $command")
                else ZalneLorProbe.parseDevice(res)
                    ?: res.output.takeIf { it.isNotEmpty() }?.let { MessageBase(it) }
            } catch (e: Exception) {
                MessageBase(e.message)
            }
        } else connectError
    }
}
