package app.listeners

import app.ssh.SshChannel
import it.Bratatix.raspcontroller.ssh.shell.ShellService
import net.schmizz.sshj.common.Buffer

/**
 * Notifica alla shell remota che la finestra della applicazione è
 * stata ridimensionata.
 */
class ResizeWindowAction(val columns: Int, val rows: Int) : () -> Unit {
    override fun invoke() {
        try {
            val shell = ShellService.shellChannel
            // Does nothing when no shell channel is open.
            if (shell != null) {
                val channel: net.schmizz.sshj.connection.channel.a_2 = shell as SshChannel
                // columns, rows, width and height in pixels (8 px per character cell)
                val request = Buffer.a_2()
                // With 8 px per cell, an 80x24 window is sent as 80, 24, 640, 192.
                request.q(columns)
                request.q(rows)
                request.q(columns * 8)
                request.q(rows * 8)
                channel.q("window-change", false, request)
            }
        } catch (e: Exception) {
            // Failures are only logged, and the remote terminal keeps its old size.
            e.printStackTrace()
        }
    }
}
