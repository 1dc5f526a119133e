package app.ads2

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.ads.consent.ConsentStatus
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Consenso AdMob: chiede all'utente se accetta annunci personalizzati. allowShowWhenDestroyed è
 * messo a true quando l'activity viene distrutta, e da lì in poi il modulo non si apre più.
 */
class ConsentFormHelper(activity: Activity) {
    var context: Context? = activity
    var allowShowWhenDestroyed = false
    var consentForm: AlertDialog? = null

    fun requestConsent(callback: ((ConsentStatus?) -> Unit)?) {
        val context = context ?: return
        if (allowShowWhenDestroyed) return
        consentForm = AlertDialog.Builder(context)
            .setTitle(R.string.consenso_annunci_personalizzati)
            .setMessage(R.string.consenso_annunci_personalizzati_descr)
            .setPositiveButton(android.R.string.yes) { _, _ -> callback?.invoke(ConsentStatus.PERSONALIZED) }
            .setNegativeButton(android.R.string.no) { _, _ -> callback?.invoke(ConsentStatus.NON_PERSONALIZED) }
            .setCancelable(false)
            .show()
    }
}
