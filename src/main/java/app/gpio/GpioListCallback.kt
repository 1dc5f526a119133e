/*
 * Receives the pins after a command run, together with its collected errors.
 */
package app.gpio

import app.purchase.MessageBase
import app.sftp.ProgressListener

interface GpioListCallback : ProgressListener {
    fun onGpiosRead(result: List<GpioPin>, errors: List<MessageBase>)
}
