/*
 * Runs on a background thread a remote command that clears the LED panel to the colour in the
 * given settings. The result is an error or message object, which the onPostExecute in
 * ZalneLorTask passes to the listener.
 */
package app.zalnelor

import android.content.Context
import app.purchase.MessageBase
import app.sftp.GenericError
import app.store.LedPanelSettings
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.util.Locale

class ClearPanelTask(
    context: Context,
    ssh: SSHManager,
    val settings: LedPanelSettings,
    listener: ResultListener?
) : ZalneLorTask(context, ssh, listener) {

    override fun doInBackground(vararg params: Void?): Any? {
        if (isCancelled) return null
        // An open session is reused. Otherwise the value returned by connect is taken as the
        // error, and null means the connection succeeded.
        val connectError = if (ssh.isConnected) null else ssh.connect(hostKeyStore.loadHostKeys())
        return if (connectError == null) {
            if (isCancelled) null
            else try {
                // Locale.ENGLISH keeps the %d colour values in ASCII digits whatever the device
                // locale, so red 255, green 0 and blue 0 give "clear 255 0 0".
                val command = String.format(
                    Locale.ENGLISH, "sudo python %s clear %d %d %d",
                    scriptFile, settings.red, settings.green, settings.blue
                )
                val res = ssh.execute(command)
                // A null result means the command was not sent. Otherwise a device-not-found
                // failure comes first, then any non-empty output becomes a message, and empty
                // output gives null, meaning success.
                if (res == null) GenericError("Error sending command: $command")
                else ZalneLorProbe.parseDevice(res)
                    ?: res.output.takeIf { it.isNotEmpty() }?.let { MessageBase(it) }
            } catch (e: Exception) {
                MessageBase(e.message)
            }
        } else connectError
    }
}
