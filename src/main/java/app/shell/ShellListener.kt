package app.shell

import app.purchase.MessageBase

/**
 * Interfaccia di callback per ricevere gli eventi di stato della shell
 */
interface ShellListener {
    /** Chiamato quando la shell è pronta. */
    fun onShellReady()

    /** Chiamato quando l'apertura della connessione fallisce. */
    fun onConnectionError(error: MessageBase?)

    /** Chiamato quando la shell si interrompe. */
    fun onStopped(stopFromActivity: Boolean)
}
