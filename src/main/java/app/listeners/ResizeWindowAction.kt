package app.listeners

import it.Bratatix.raspcontroller.ssh.shell.ShellService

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
                // columns, rows, width and height in pixels (8 px per character cell): the
                // "window-change" request. With 8 px per cell, an 80x24 window is sent as 80, 24,
                // 640, 192.
                shell.changeWindowDimensions(columns, rows, columns * 8, rows * 8)
            }
        } catch (e: Exception) {
            // Failures are only logged, and the remote terminal keeps its old size.
            e.printStackTrace()
        }
    }
}
