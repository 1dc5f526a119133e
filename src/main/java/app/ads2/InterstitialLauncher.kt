package app.ads2

import android.app.Activity
import android.content.Intent
import it.Bratatix.firebaseutilsx.ActivityInternalInterstitial

/**
 * Interstitial interno: apre una schermata che promuove una delle app di [items], scelta a caso.
 */
abstract class InterstitialLauncher(val activity: Activity?) {
    abstract val items: List<InternalInterstitialData?>?

    fun show() {
        val activity = activity ?: return
        val item = items?.filterNotNull()?.randomOrNull() ?: return
        val intent = Intent(activity, ActivityInternalInterstitial::class.java)
        intent.putExtra(ActivityInternalInterstitial.EXTRA_DATA, item)
        activity.startActivity(intent)
    }
}
