package app.sftp

import app.purchase.MessageBase

/**
 * Risultato che nel toString mostra il nome della classe e il messaggio.
 */
open class NamedResult(m: String?) : MessageBase(m) {
    /**
     * A null message prints as empty, e.g. "EmptySimpleError: ".
     */
    override fun toString() = "${javaClass.simpleName}: ${getMessage() ?: ""}"
}
