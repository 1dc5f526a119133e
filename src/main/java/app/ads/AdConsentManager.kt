/*
 * Holds HMS ad consent state and turns a consent status into global HMS ad request options.
 * ConsentUpdateHandler fills consentStatus and providers, then calls either showConsentDialog or
 * applyConsent. The dialog's choice also ends in applyConsent, which writes the options and then
 * notifies the optional ConsentCallback.
 */
package app.ads

import android.content.Context
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.RequestOptions
import com.huawei.hms.ads.consent.bean.AdProvider
import com.huawei.hms.ads.consent.constant.ConsentStatus

class AdConsentManager(val context: Context) {
    var dialog: ConsentDialog? = null
    var dialogShown = false
    val providers: MutableList<AdProvider> = ArrayList()
    var consentStatus: Int = ConsentStatus.UNKNOWN.value

    fun applyConsent(consentStatus: Int, callback: ConsentCallback?) {
        // Starts from the request options already set globally, so their other settings are kept;
        // a new RequestOptions is used only when none exist yet.
        var options = HwAds.getRequestOptions()
        if (options == null) {
            options = RequestOptions()
        }

        // Only a PERSONALIZED status gives 0 for the non-personalized flag; every other status
        // gives 1, so an UNKNOWN status leads to non-personalized ads.
        options = options.toBuilder()
            // 0 = UnderAge.PROMISE_FALSE: con TRUE non viene restituito alcun annuncio
            .setTagForUnderAgeOfPromise(0)
            // 0 = ALLOW_ALL, 1 = ALLOW_NON_PERSONALIZED
            .setNonPersonalizedAd(
                if (consentStatus == ConsentStatus.PERSONALIZED.value) 0
                else 1
            )
            .build()

        HwAds.setRequestOptions(options)
        callback?.onConsentChanged(consentStatus)
    }


    fun showConsentDialog(providers: List<AdProvider>?, callback: ConsentCallback?) {
        if (dialogShown) return
        if (providers.isNullOrEmpty()) return
        val dialog = ConsentDialog(context, providers)
        dialog.setCanceledOnTouchOutside(false)
        // The user's choice goes through applyConsent, so the callback fires only after the
        // request options are updated.
        dialog.setCallback { applyConsent(it.value, callback) }
        dialog.show()
        this.dialog = dialog
    }


    interface ConsentCallback {
        fun onConsentChanged(consentStatus: Int)
    }

    companion object {
        @JvmField
        var personalizedAds: Boolean? = null
    }
}
