/*
 * Checks over SSH whether a package appears in dpkg's list, connecting first with stored host keys
 * when not connected.
 */
package app.sftp

import android.content.Context
import app.purchase.MessageBase
import it.Bratatix.raspcontroller.ssh.SSHManager

class PackageInstallChecker(context: Context, val ssh: SSHManager) {
    val hostKeyStore = HostKeyStore(context)
    enum class InstallStatus {
        INSTALLED,
        NOT_INSTALLED,
        ERROR;
        // ERROR is a single enum constant, so this field is shared by every caller and holds
        // whatever error was set last.
        var error: MessageBase? = null
    }
    fun checkInstalled(packageName: String): InstallStatus {
        if (!ssh.isConnected) {
            ssh.connect(hostKeyStore.loadHostKeys())?.let { error ->
                InstallStatus.ERROR.error = error
                return InstallStatus.ERROR
            }
        }
        return "dpkg -l | grep $packageName".let { cmd ->
            ssh.execute(cmd)?.let { result ->
                if (result.output.isNotEmpty() && !result.output.contains("dpkg: not found")) InstallStatus.INSTALLED else InstallStatus.NOT_INSTALLED
            } ?: InstallStatus.ERROR.apply {
                error = GenericError("Error sending command: $cmd")
            }
        }
    }
}
