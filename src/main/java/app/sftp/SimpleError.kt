package app.sftp

/**
 * Errore che ignora il messaggio ricevuto.
 */
open class SimpleError(message: String? = null) : NamedResult(null)
