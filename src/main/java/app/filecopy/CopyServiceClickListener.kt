/*
 * Picks the service class from copyType, and any value other than 1 or 2 selects the remote copy
 * service. It then shows a cancelling message in the progress dialog and sends that service an
 * intent whose action is "action_stop_service".
 */
package app.filecopy

import android.app.Activity
import android.content.Intent
import android.view.View
import app.terminal.CopyProgressDialog
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceDownload
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceRemote
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceUpload
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Pulsante annulla del dialog di copia: chiede l'interruzione al servizio del tipo di copia (0 remota, 1 upload, 2 download).
 */
class CopyServiceClickListener(
    private val copyType: Int,
    private val activity: Activity,
    private val progressDialog: CopyProgressDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val service = when (copyType) {
            1 -> CopyServiceUpload::class.java
            2 -> CopyServiceDownload::class.java
            else -> CopyServiceRemote::class.java
        }
        progressDialog.showMessage(activity.getString(R.string.annullamento_in_corso))
        // The intent carries only the stop action and no copy parameters.
        activity.startService(Intent(activity, service).setAction("action_stop_service"))
    }
}
