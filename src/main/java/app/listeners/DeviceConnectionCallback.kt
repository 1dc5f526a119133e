/*
 * Receives progress text and the final outcome of an SSH connection test. Status messages go
 * straight into the wait view. When the result arrives, the wait view is hidden and one of three
 * things follows: a success message, a host-key prompt when the error carries a fingerprint, or a
 * translated failure dialog that links to a setup guide. In every case the device's SSH manager is
 * then destroyed on a new thread.
 */
package app.listeners

import androidx.appcompat.app.AlertDialog
import app.contextmenu.Device
import app.purchase.ErrorMessageTranslator
import app.sftp.HostKeyStore
import app.sftp.SshConnectTask
import app.sftp.SshError
import app.sftp.SshHostKey
import app.sftp.SshParsedError
import app.util.ClickAction
import it.Bratatix.raspcontroller.activity.ActivityDispositivo
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R
import kotlin.concurrent.thread

/** Reacts to connection-status updates and the final result from a
 *  [SshConnectTask], updating the UI and then disposing the SSH session
 *  on a background thread. */
class DeviceConnectionCallback(
    val activity: ActivityDispositivo,
    val device: Device,
) : SshConnectTask.Listener {

    override fun onStatus(message: String) {
        activity.findViewById<WaitView>(R.id.wait_view).message = message
    }

    override fun onResult(error: SshError?) {
        activity.setWaitViewVisible(false)
        if (error == null) {
            val connessioneOk = activity.getString(R.string.connessione_ok)
            activity.showMessage(null, connessioneOk)
        } else if (error is SshParsedError && error.detail != null) {
            // Unknown or changed host key: on Connect the fingerprint is stored and the test runs again.
            val fingerprint = error.detail!!
            val hostKeyStore = HostKeyStore(activity)
            val stored = hostKeyStore.loadHostKeys()
            // This drops any stored key for this device's address and port. If the sizes stay
            // equal, nothing was stored and the plain fingerprint prompt is shown; otherwise the
            // key differs from the stored one and the changed-key warning comes first.
            val others = stored.filterNot { it.host == device.ipAddress && it.port == device.port }
            val alert = if (others.size == stored.size)
                "${activity.getString(R.string.server_key_fingerprint, fingerprint)}\n\n${activity.getString(R.string.continuare_connessione)}"
            else "${activity.getString(R.string.host_key_differente)}\n\n${activity.getString(R.string.server_key_fingerprint, fingerprint)}"
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.connessione)
            builder.setMessage(alert)
            builder.setPositiveButton(R.string.connetti) { _, _ ->
                hostKeyStore.saveHostKeys(others + SshHostKey(device.ipAddress, device.port, "", fingerprint))
                DeviceClickListener.connect(activity, null)
            }
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.create().show()
        } else {
            // The guide opened by the neutral button depends on whether the device uses RSA keys.
            val url = if (device.isUseRsa) "https://guide.example/android_apps/raspcontroller/rsa/"
                else "https://guide.example/android_apps/raspcontroller/raspberrypi_configuration_for_raspcontroller/"
            val errorDescription = ErrorMessageTranslator.instance.describeFailure(error, activity)
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.errore_connessione)
            builder.setMessage(errorDescription)
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setNeutralButton(R.string.guida_configurazione, ClickAction(activity, url))
            builder.create().show()
        }
        // This runs after every branch, including success. It runs on its own thread so that the
        // UI thread does not wait for destroy().
        thread { SSHManager.getInstance(device).destroy() }
    }
}
