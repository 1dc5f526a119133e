package app.sftp

/**
 * Messaggio di errore relativo a SSH.
 */
class MessageError(message: String?) : SshError(message)
