package app.sftp

/**
 * Errore senza messaggio.
 */
class EmptySimpleError() : SimpleError(null)
