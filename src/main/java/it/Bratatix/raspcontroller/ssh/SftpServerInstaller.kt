package it.Bratatix.raspcontroller.ssh

import android.content.Context
import it.ettoregallina.raspcontroller.huawei.R
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.PackageInstallChecker
import app.sftp.SftpClient

class SftpServerInstaller(val context: Context?, val ssh: SSHManager) {

    @Throws(Exception::class)
    fun installAndOpenSftp(): SftpClient? {

        val packageName = "openssh-sftp-server"
        var output: MessageBase? = null
        if (context == null) {
            // A null context always ends in an exception whose text is null.
            output = MessageBase(null)
        } else {
            //connect if needed, then install the package when it is missing
            val checker = PackageInstallChecker(context, ssh)
            // Connects only when not already connected, checking the stored host keys.
            val connectionError = if (!ssh.isConnected()) ssh.connect(checker.knownHosts.getHostKeys()) else null
            var status: PackageInstallChecker.Status
            if (connectionError != null) {
                status = PackageInstallChecker.Status.ERROR
                status.error = connectionError
            } else {
                val command = "sudo apt-get -y install $packageName"
                status = checker.getPackageStatus(packageName)
                if (status == PackageInstallChecker.Status.NOT_INSTALLED) {
                    if (ssh.execute(command) == null)
                        // The error is stored on the shared ERROR constant. The status is read
                        // again, so the second check decides.
                        PackageInstallChecker.Status.ERROR.error = GenericError("Error sending command: $command")
                    status = checker.getPackageStatus(packageName)
                }
            }
            if (status == PackageInstallChecker.Status.ERROR)
                output = MessageBase(context.getString(R.string.impossibile_installare, packageName))
        }

        // Any failure is raised here and no SFTP client is opened.
        if (output != null) throw Exception(output.text)

        return ssh.openSftp()
    }
}
