/*
 * Passes HMS interstitial events on to HuaweiAdsManager and an optional InterstitialCallback. A
 * successful or failed load is reported as true or false, while closing an ad only starts loading
 * the next one.
 */
package app.ads

import android.util.Log
import com.huawei.hms.ads.AdListener

/**
 * Listener per la gestione del caricamento dell'interstitial ad
 */
internal class InterstitialAdListener(
    private val ads: HuaweiAdsManager,
    private val callback: HuaweiAdsManager.InterstitialCallback?
) : AdListener() {
    override fun onAdClosed() {
        if (HuaweiAdsManager.debugEnabled) {
            Log.d("HuaweiAds", "Ad closed")
        }
        // Reloads right away so another interstitial is ready for the next show; the callback is
        // not notified here.
        ads.loadInterstitial()
        super.onAdClosed()
    }

    override fun onAdFailed(errorCode: Int) {
        super.onAdFailed(errorCode)
        if (HuaweiAdsManager.debugEnabled) {
            Log.d("HuaweiAds", "Ad load failed. Error code: $errorCode")
        }
        callback?.onLoaded(false)
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        if (HuaweiAdsManager.debugEnabled) {
            Log.d("HuaweiAds", "Ad loaded")
        }
        callback?.onLoaded(true)
    }
}
