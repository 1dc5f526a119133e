package telnodor

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast
import app.purchase.ErrorMessageTranslator
import app.sftp.HostKeyStore
import app.sftp.SshError
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.lang.ref.WeakReference

/**
 * Classe base per prendere [AsyncTask] che si connettono all'SSH.
 *
 */
abstract class SshCommandTask<Param, Progress, Result>(
    context: Context,
    val sshManager: SSHManager,
    val toastEnabled: Boolean,
    val fireIntent: Intent
) : AsyncTask<Param, Progress, Result>() {

    /**
     * Held weakly so the task does not keep its context alive. Where null is checked, the toast or
     * result is simply skipped.
     */
    val contextRef = WeakReference(context)
    var errorMessage: String? = null

    private val hostKeyStore = HostKeyStore(context)

    /**
     * Notifica all'Host che l'esecuzione del comando è fallita.
     */
    fun reportError() {
        contextRef.get()?.let {
            // A null or empty message falls back to "Error". Only the first "timeout: " is
            // removed, e.g. "timeout: socket closed" becomes "socket closed".
            val message = if (errorMessage != null && errorMessage!!.isNotEmpty()) {
                errorMessage!!.replaceFirst("timeout: ", "")
            } else {
                "Error"
            }

            val vars = Bundle()
            vars.putString("%errmsg", message)
            // 2: codice di esito fallito per l'Host
            IntentSender.sendResult(it, fireIntent, 2, vars)
        }
    }

    /**
     * Si connette all'SSH.
     *
     * @return `null` se la connessione è avvenuta con successo, altrimenti il tipo di errore della connessione.
     */
    fun connectSsh(): SshError? {
        // An already open connection is reused and reported as success without reconnecting.
        if (!sshManager.isConnected) {
            val connectError = sshManager.connect(hostKeyStore.loadHostKeys())
            if (connectError != null) {
                errorMessage = ErrorMessageTranslator.instance.describeFailure(connectError, contextRef.get()!!)
            }
            return connectError
        }
        return null
    }


    fun showToast(text: String) {
        if (toastEnabled) {
            contextRef.get()?.let { Toast.makeText(it, "RaspController: $text", Toast.LENGTH_LONG).show() }
        }
    }
}
