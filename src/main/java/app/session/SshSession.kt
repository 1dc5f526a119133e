package app.session

import jackpal.androidterm.emulatorview.TermSession
import net.schmizz.sshj.connection.channel.direct.Session
import kotlin.concurrent.thread

/**
 * Sessione del terminale collegata agli stream della shell SSH.
 */
class SshSession(private val shell: Session.Shell) : TermSession() {
    @JvmField
    var listener: SessionListener? = null

    interface SessionListener {
        fun onSessionClosed(session: SshSession)
    }

    init {
        setTermIn(shell.inputStream)
        setTermOut(shell.outputStream)
        initializeEmulator()
    }

    override fun onProcessExit() {
        super.onProcessExit()
        listener?.onSessionClosed(this)
    }

    fun disconnect() {
        finish()
        // la chiusura del canale passa dalla rete, quindi non sul thread principale
        thread {
            try {
                shell.close()
            } catch (e: Exception) {
            }
        }
    }
}
