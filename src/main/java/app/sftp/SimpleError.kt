package app.sftp

/**
 * Errore che ignora il messaggio ricevuto.
 */
open class SimpleError(m: String? = null) : NamedResult(null)
