/*
 * Turns Android messages into ShellListener callbacks. The what codes 1, 2 and 3 mean shell ready,
 * connection error (with a MessageBase read from the bundle) and stopped (with a flag read from
 * the bundle). Other codes are ignored, and a null listener drops every event.
 */
package app.shell

import android.os.Handler
import android.os.Message
import app.purchase.MessageBase

class ShellHandler(
    var listener: ShellListener?
) : Handler() {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        when (msg.what) {
            1 -> {
                // Operation: connessione pronta
                listener?.onShellReady()
            }
            2 -> {
                // Operation: connessione fallita
                val data = msg.data
                // The safe cast gives null when the key is missing or holds another type, so the
                // listener must accept a null error.
                val error = data.getSerializable("error_connection") as? MessageBase
                listener?.onConnectionError(error)
            }
            3 -> {
                // Operation: shell interrotta
                val data = msg.data
                val stopFromActivity = data.getBoolean("stop_from_activity")
                listener?.onStopped(stopFromActivity)
            }
        }
    }
}
