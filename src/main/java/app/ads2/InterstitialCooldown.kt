package app.ads2

import android.content.Context

/**
 * Tempo minimo tra due interstitial. minInterval è in secondi; l'ultimo annuncio mostrato è
 * salvato nelle preferenze, così l'intervallo vale anche tra un avvio e l'altro.
 */
class InterstitialCooldown(context: Context) {
    private val prefs = context.getSharedPreferences("interstitial", Context.MODE_PRIVATE)
    var minInterval: Long = 180

    fun isElapsed(): Boolean =
        System.currentTimeMillis() - prefs.getLong("last_shown", 0L) >= minInterval * 1000

    fun reset() {
        prefs.edit().putLong("last_shown", System.currentTimeMillis()).apply()
    }
}
