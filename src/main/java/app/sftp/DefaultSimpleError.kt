package app.sftp

/**
 * Errore generico senza messaggio.
 */
class DefaultSimpleError() : SimpleError(null)
