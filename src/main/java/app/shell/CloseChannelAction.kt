/*
 * Callable that closes the service's shell, ignores any close failure, then clears the shell
 * reference.
 */
package app.shell

import it.Bratatix.raspcontroller.ssh.shell.ShellService

class CloseChannelAction(val service: ShellService) : () -> Unit {
    override fun invoke() {
        try {
            service.shell?.close()
        } catch (e: Exception) {
            // ignoriamo
        }
        service.shell = null
    }
}
