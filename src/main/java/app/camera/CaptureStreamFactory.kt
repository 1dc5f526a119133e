package app.camera

import b6.j_2
import net.schmizz.sshj.common.i_2

/**
 * Forwards SFTP transfer progress to the task as (total, transferred) pairs.
 */
internal class CaptureStreamFactory(val task: CaptureTask) : j_2 {

    override fun a(path: String, lenght: Long): i_2.b_2 {
        return i_2.b_2 { transferred -> task.publish(lenght.toInt(), transferred.toInt()) }
    }

    override fun b(path: String): j_2 {
        return this
    }

}
