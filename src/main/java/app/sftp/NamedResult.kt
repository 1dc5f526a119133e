package app.sftp

import app.purchase.MessageBase

/**
 * Risultato che nel toString mostra il nome della classe e il messaggio.
 */
open class NamedResult(message: String?) : MessageBase(message) {
    /**
     * A null message prints as empty, e.g. "EmptySimpleError: ".
     */
    override fun toString() = "${javaClass.simpleName}: ${getMessage() ?: ""}"
}
