/*
 * Adapts sshj transfer events to CaptureTask progress: each file reports its total length and the
 * bytes transferred so far, and directories reuse this same listener.
 */
package app.camera

import net.schmizz.sshj.common.StreamCopier
import net.schmizz.sshj.xfer.TransferListener

internal class CaptureStreamFactory(val task: CaptureTask) : TransferListener {

    override fun file(path: String, lenght: Long): StreamCopier.Listener {
        return StreamCopier.Listener { transferred -> task.publish(lenght.toInt(), transferred.toInt()) }
    }

    override fun directory(path: String): TransferListener {
        return this
    }

}
