package app.store

import android.graphics.Color

/**
 * Colore RGB (0-255 per canale) da inviare al pannello LED.
 */
class LedPanelSettings(val red: Int, val green: Int, val blue: Int) {

    fun asColor(): Int = Color.rgb(red, green, blue)

    companion object {
        /**
         * Legge un colore nel formato "#RRGGBB".
         */
        fun fromHex(hex: String): LedPanelSettings {
            val color = Color.parseColor(hex)
            return LedPanelSettings(Color.red(color), Color.green(color), Color.blue(color))
        }
    }
}
