/*
 * Listener for an SSH connect task that copies status text into the activity's wait view. When the
 * task ends, it hides the wait view. On an error, it shows a connection error dialog whose neutral
 * button opens a setup guide picked by the device's RSA setting.
 */
package app.listeners

import androidx.appcompat.app.AlertDialog
import app.purchase.ErrorMessageTranslator
import app.sftp.SshConnectTask
import app.sftp.SshError
import app.util.ClickAction
import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R

/** Shows an error dialog when the connection fails. */
internal class ConnectionErrorListener(
    private val activity: ActivityListaFunzioni) : SshConnectTask.Listener {
    override fun onStatus(message: String) {
        val waitView = activity.findViewById<WaitView>(R.id.wait_view)
        waitView.message = message
    }

    override fun onResult(simpleError: SshError?) {
        activity.setWaitVisible(false)
        // A null error means the connection succeeded, so only the wait view is hidden.
        if (simpleError == null) return

        // Once the activity is destroyed, no dialog is built, because there is no live window to
        // show it in.
        if (!activity.destroyed) {
            // A missing device counts as not using RSA, so it gets the general configuration
            // guide.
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
