package app.sftp

/**
 * Messaggio di errore relativo a SSH.
 */
class GenericError(message: String?) : SshError(message)
