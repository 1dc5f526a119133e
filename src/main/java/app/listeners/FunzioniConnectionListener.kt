/*
 * Listener for an SSH connect task started from the functions list. Status text goes to the wait
 * view. On failure, it either asks the user to trust the server's host key fingerprint or shows
 * the connection error dialog with a setup guide. Accepting the fingerprint hands parsedError and
 * a HostKeyStore to DialogClickListener2, which stores the key and starts a new connect task.
 */
package app.listeners

import androidx.appcompat.app.AlertDialog
import app.dialog.DialogClickListener
import app.purchase.ErrorMessageTranslator
import app.sftp.HostKeyStore
import app.sftp.SshConnectTask
import app.sftp.SshError
import app.sftp.SshParsedError
import app.util.ClickAction
import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Reports the connection result and, when the server's host key must be confirmed,
 * asks whether to trust its fingerprint (see [DialogClickListener2] case 3).
 */
internal class FunzioniConnectionListener(
    private val activity: ActivityListaFunzioni) : SshConnectTask.Listener {
    override fun onStatus(message: String) {
        val waitView = activity.findViewById<WaitView>(R.id.wait_view)
        waitView.message = message
    }

    override fun onResult(simpleError: SshError?) {
        activity.setWaitVisible(false)
        val device = activity.device

        // Without a device, no dialog is shown, not even for an error, and the wait view has
        // already been hidden.
        if (device == null) return

        // A null error means success, and nothing more is shown.
        if (simpleError == null) return

        // Only a parsed error with a fingerprint in detail takes the host key path. Any other
        // error falls through to the generic dialog, unless the activity is destroyed.
        if (simpleError is SshParsedError && simpleError.detail != null && !activity.destroyed) {
            val parsedError: SshParsedError = simpleError
            val hostKeyStore = HostKeyStore(activity)

            
            val ipAddress = device.ipAddress
            val port = device.port
            // Looks up the first stored key for the device's host and port, to tell a new server
            // apart from a changed key.
            val pastHostKey = hostKeyStore.loadHostKeys()
                .firstOrNull { it.host == ipAddress && it.port == port }
            var alert: String? = ""
            
            // With no stored key, the message shows the fingerprint and asks whether to continue.
            // A stored key with a different fingerprint gets a changed-key warning placed before
            // the fingerprint.
            if (pastHostKey == null) {
                alert = "${activity.getString(R.string.server_key_fingerprint, parsedError.detail)}\n\n${activity.getString(R.string.continuare_connessione)}"
            } else if (pastHostKey.fingerprint != parsedError.detail) {
                alert = "${activity.getString(R.string.host_key_differente)}\n\n${activity.getString(R.string.server_key_fingerprint, parsedError.detail)}"
            }
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.connessione)
            builder.setMessage(alert)
            builder.setPositiveButton(
                R.string.connetti,
                DialogClickListener2(activity, parsedError, hostKeyStore)
            )
            builder.setNegativeButton(android.R.string.cancel, DialogClickListener(activity))
            builder.create().show()
        } else if (!activity.destroyed) {
            // This is the same guide choice as in ConnectionErrorListener: RSA devices get the RSA
            // page, while all others, including a null device, get the configuration page.
            val useRsa = (activity.device?.isUseRsa) == true
            val errorMessage = ErrorMessageTranslator.instance.describeFailure(simpleError, activity)
            val url = if (useRsa) {
                "https://www.devsite.example/android_apps/raspcontroller/rsa/"
            } else {
                "https://www.devsite.example/android_apps/raspcontroller/raspberrypi_configuration_for_raspcontroller/"
            }

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.errore_connessione)
            builder.setMessage(errorMessage)
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setNeutralButton(
                R.string.guida_configurazione, ClickAction(activity, url)
            )
            builder.create().show()
        }
    }
}
