/*
 * Makes sure an SFTP server package is on the device before opening an SFTP channel. It connects
 * the shared SSHManager if needed, asks PackageInstallChecker whether openssh-sftp-server is
 * installed, installs it with apt-get when missing, and checks again. A missing context or a final
 * ERROR status is turned into an exception carrying a message.
 */
package it.Bratatix.raspcontroller.ssh

import android.content.Context
import it.ettoregallina.raspcontroller.huawei.R
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.PackageInstallChecker
import app.sftp.SftpClient

class SftpServerInstaller(val context: Context?, val ssh: SSHManager) {

    /**
     * Throws with a null message when context is null, or with the impossibile_installare text
     * when the final status is ERROR. Otherwise it returns ssh.openSftp(), which can still be
     * null.
     */
    @Throws(Exception::class)
    fun installAndOpenSftp(): SftpClient? {

        val packageName = "openssh-sftp-server"
        var output: MessageBase? = null
        if (context == null) {
            output = MessageBase(null)
        } else {
            //connect if needed, then install the package when it is missing
            val checker = PackageInstallChecker(context, ssh)
            // Loaded host keys are passed so connect verifies the server against them.
            val connectionError = if (!ssh.isConnected) ssh.connect(checker.hostKeyStore.loadHostKeys()) else null
            var status: PackageInstallChecker.InstallStatus
            if (connectionError != null) {
                status = PackageInstallChecker.InstallStatus.ERROR
                status.error = connectionError
            } else {
                val command = "sudo apt-get -y install $packageName"
                status = checker.checkInstalled(packageName)
                if (status == PackageInstallChecker.InstallStatus.NOT_INSTALLED) {
                    if (ssh.execute(command) == null)
                        // The error is stored on the shared ERROR constant itself; the outcome is
                        // then decided by the second check.
                        PackageInstallChecker.InstallStatus.ERROR.error = GenericError("Error sending command: $command")
                    // Checking again after the install makes success depend on the package being
                    // present, not on apt-get's output.
                    status = checker.checkInstalled(packageName)
                }
            }
            if (status == PackageInstallChecker.InstallStatus.ERROR)
                output = MessageBase(context.getString(R.string.impossibile_installare, packageName))
        }

        if (output != null) throw Exception(output.getMessage())

        return ssh.openSftp()
    }
}
