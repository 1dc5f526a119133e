package app.terminal

/**
 * Azione del pulsante di un dialog di avanzamento.
 */
fun interface ButtonListener {
    fun onClick()
}
