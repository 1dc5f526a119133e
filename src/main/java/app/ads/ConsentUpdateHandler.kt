/*
 * Receives the HMS consent lookup result, stores it on the AdConsentManager and decides whether to
 * ask the user or apply the status directly. On failure the status is reset to UNKNOWN and the
 * callback is told so, and the request options are left as they are.
 */
package app.ads

import app.ads.AdConsentManager.ConsentCallback
import com.huawei.hms.ads.consent.bean.AdProvider
import com.huawei.hms.ads.consent.constant.ConsentStatus
import com.huawei.hms.ads.consent.inter.ConsentUpdateListener

internal class ConsentUpdateHandler(
    private val manager: AdConsentManager,
    private val callback: ConsentCallback?
) : ConsentUpdateListener {
    override fun onSuccess(
        status: ConsentStatus,
        partnerCustomization: Boolean,
        advertisers: List<AdProvider>?
    ) {
        manager.consentStatus = status.value
        AdConsentManager.personalizedAds = partnerCustomization
        // A null advertiser list keeps the providers stored earlier.
        if (advertisers != null) {
            manager.providers.clear()
            manager.providers.addAll(advertisers)
        }
        if (partnerCustomization) {
            when (status) {
                // With a null or empty advertiser list showConsentDialog returns at once, so no
                // callback fires on this path.
                ConsentStatus.UNKNOWN -> {
                    manager.showConsentDialog(advertisers, callback)
                }

                else -> manager.applyConsent(
                    status.value,
                    callback
                )
            }
        } else {
            manager.applyConsent(status.value, callback)
        }
    }

    override fun onFail(errorDescription: String?) {
        manager.consentStatus = ConsentStatus.UNKNOWN.value
        callback?.onConsentChanged(ConsentStatus.UNKNOWN.value)
    }
}
