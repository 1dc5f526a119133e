package tasks

import android.app.Activity
import android.os.AsyncTask
import app.purchase.MessageBase
import app.sftp.PackageInstallChecker
import it.Bratatix.raspcontroller.ssh.SSHManager

/**
 * Verifica in background se il pacchetto wakeonlan è installato sul dispositivo.
 */
class PermissionCheckTask(
    activity: Activity,
    ssh: SSHManager,
    var listener: PermissionCheckCallback?
) : AsyncTask<Void?, Void?, PackageInstallChecker.InstallStatus>() {

    private val checker = PackageInstallChecker(activity, ssh)

    private var checkError: MessageBase? = null

    interface PermissionCheckCallback {
        /** granted false with a null error means the package is not installed. */
        fun onPermissionChecked(granted: Boolean, error: MessageBase?)
    }

    override fun doInBackground(vararg params: Void?): PackageInstallChecker.InstallStatus {
        return try {
            checker.checkInstalled("wakeonlan")
        } catch (e: Exception) {
            e.printStackTrace()
            checkError = MessageBase(e.message)
            PackageInstallChecker.InstallStatus.ERROR
        }
    }

    override fun onPostExecute(status: PackageInstallChecker.InstallStatus) {
        val error = if (status == PackageInstallChecker.InstallStatus.ERROR) (checkError ?: status.error) else null
        listener?.onPermissionChecked(status == PackageInstallChecker.InstallStatus.INSTALLED, error)
    }
}
