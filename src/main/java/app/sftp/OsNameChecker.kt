/*
 * Reads PRETTY_NAME from /etc/os-release over SSH. When it names a system other than Raspbian or
 * Debian GNU/Linux, it prepends a localized incompatibility notice to the given message.
 */
package app.sftp

import android.content.Context
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference

object OsNameChecker {
    /**
     * Se il sistema operativo remoto non è Raspbian o Debian, antepone all'errore un avviso di incompatibilità.
     */
    fun addOsCompatibilityWarning(ssh: SSHManager, previousError: String, weakContext: WeakReference<out Context?>): String {
        var errorMessage = previousError
        ssh.execute("cat /etc/os-release | grep 'PRETTY_NAME'", false)?.let { result ->
            result.output.trim().let { text ->
                text.run {
                    // Strips the key, quotes and colons, so PRETTY_NAME="Ubuntu 22.04" becomes
                    // Ubuntu 22.04; empty output gives an empty name and no warning.
                    if (isNotEmpty()) replace("PRETTY_NAME=", "")
                        .replace("\"", "").replace(":", "")
                    else ""
                }
            }.let { prettyName ->
                if (prettyName.isNotEmpty()
                    && !prettyName.startsWith("Raspbian") && !prettyName.startsWith("Debian GNU/Linux")
                )
                    weakContext.get()?.getString(R.string.os_non_compatibile, prettyName)
                        ?.let { notCompatibleString -> errorMessage = "$notCompatibleString\n\n\n\n$errorMessage" }
            }
        }
        // Unchanged when the command returns null, the name is empty or supported, or the context
        // has been collected.
        return errorMessage
    }
}
