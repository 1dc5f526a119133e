package app.shell

import app.session.SshSession

/**
 * Contiene la sessione condivisa.
 */
object ShellHolder {
    /**
     * Null until a session is stored here, so every reader must handle null.
     */
    @JvmField
    var shared: SshSession? = null
}
