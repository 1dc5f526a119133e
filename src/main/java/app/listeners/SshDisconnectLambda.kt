/*
 * Callback that destroys the SSH manager instance for the functions screen's current device, and
 * does nothing when no device is set.
 */
package app.listeners

import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni
import it.Bratatix.raspcontroller.ssh.SSHManager

class SshDisconnectLambda(private val activity: ActivityListaFunzioni) : () -> Unit {
    override fun invoke() {
        val device = activity.device
        if (device != null) {
            SSHManager.getInstance(device).destroy()
        }
    }
}
