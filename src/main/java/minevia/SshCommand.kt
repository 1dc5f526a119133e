package minevia

import it.Bratatix.raspcontroller.ssh.SSHManager

/**
 * Esegue il comando fino a [maxAttempts] volte finché non si ottiene una risposta. Se il tentativo
 * è critico e non arriva risposta lancia SSHCommandException, altrimenti restituisce null.
 */
fun SSHManager.Companion.executeCommand(ssh: SSHManager, command: String, attemptIsCritical: Boolean, maxAttempts: Int): SSHManager.ExecResult? {
    repeat(maxAttempts) {
        ssh.execute(command)?.let { return it }
    }
    if (attemptIsCritical) throw SSHManager.SSHCommandException("Error sending command: $command")
    return null
}
