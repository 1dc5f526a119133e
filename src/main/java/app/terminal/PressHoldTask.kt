package app.terminal

import it.Bratatix.raspcontroller.views.StillPressButton

/**
 * Task che segnala la pressione prolungata qualora il bottone sia tenuto premuto
 */
class PressHoldTask(private val button: StillPressButton) : () -> Unit {

    override fun invoke() {
        // Blocks the calling thread, polling every 100 ms; after 500 ms held, the listener fires
        // on every poll, not once.
        while (button.stillPressed) {
            val currentTime = System.currentTimeMillis()
            val motionStartTime = button.pressStartTime

            if (currentTime - motionStartTime > 500) {
                // Sono passati più di 500 ms dall'inizio della pressione
                button.stillPressedListener?.invoke(button)
            }

            Thread.sleep(100)
        }
    }
}
