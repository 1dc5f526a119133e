/*
 * Holds the remote script names used when copying files during setup, and turns command output
 * that reports the sensor board as undetected into a dedicated failure.
 */
package app.zalnelor

import app.purchase.ZalneLorNotFoundFailure
import it.Bratatix.raspcontroller.ssh.SSHManager

class ZalneLorProbe {
    companion object {
        val sensorScriptNames: List<String> = listOf("zalnelor_sensor.py")
        val fallbackNames: List<String> = listOf()

        /**
         * The match is a plain substring test on the whole output, and any other output returns
         * null.
         */
        fun parseDevice(result: SSHManager.ExecResult): ZalneLorNotFoundFailure? =
            if ("Cannot detect RPi-Sense FB device" in result.output) ZalneLorNotFoundFailure(result.output) else null
    }
}
