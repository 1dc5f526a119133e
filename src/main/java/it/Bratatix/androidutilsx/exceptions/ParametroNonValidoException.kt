package it.Bratatix.androidutilsx.exceptions

/**
 * An invalid input value. The message to show is, in order of preference, resIdMessage, or the
 * value (parametro) with its label (etichettaParametro text or resIdEtichettaParametro).
 */
class ParametroNonValidoException() : Exception() {
    @JvmField var resIdMessage: Int = 0
    @JvmField var parametro: Any? = null
    @JvmField var etichettaParametro: String? = null
    @JvmField var resIdEtichettaParametro: Int = 0

    constructor(parametro: Any?) : this() {
        this.parametro = parametro
    }

    constructor(parametro: Any?, resIdEtichettaParametro: Int) : this(parametro) {
        this.resIdEtichettaParametro = resIdEtichettaParametro
    }
}
