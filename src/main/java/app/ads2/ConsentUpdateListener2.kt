package app.ads2

import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

/**
 * Risposta alla richiesta di stato del consenso AdMob: con stato sconosciuto in area EEA apre il
 * modulo, altrimenti passa lo stato al callback (null se la richiesta fallisce).
 */
class ConsentUpdateListener2(
    private val helper: ConsentFormHelper,
    private val callback: ((ConsentStatus?) -> Unit)?
) : ConsentInfoUpdateListener {
    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        val context = helper.context
        if (consentStatus == ConsentStatus.UNKNOWN && context != null &&
            ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown) {
            helper.requestConsent(callback)
        } else {
            callback?.invoke(consentStatus)
        }
    }

    override fun onFailedToUpdateConsentInfo(reason: String?) {
        callback?.invoke(null)
    }
}
