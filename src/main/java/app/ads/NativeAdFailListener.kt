/*
 * When a native ad fails to load, clears the cached native ad state on HuaweiAdsManager and
 * reports the failure to the listener as a loaded null ad.
 */
package app.ads

import android.util.Log
import app.ads.HuaweiAdsManager.NativeAdListener
import com.huawei.hms.ads.AdListener

/**
 * Listener per gli errori di caricamento delle native Huawei
 */
internal class NativeAdFailListener(
    private val ads: HuaweiAdsManager,
    private val callback: NativeAdListener
) : AdListener() {
    override fun onAdFailed(errorCode: Int) {
        if (HuaweiAdsManager.debugEnabled) {
            Log.d("HuaweiAds", "Native huawei ad failed. Error code: $errorCode")
        }
        ads.nativeAd = null
        ads.adId = null
        ads.lastLoadTime = 0
        // Failure is sent through onNativeAdLoaded with null rather than through onNativeAdFailed,
        // so listeners must treat a null ad as a failure.
        callback.onNativeAdLoaded(null)
        super.onAdFailed(errorCode)
    }
}
