package app.ads2

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * Caricamento AdMob fallito: svuota la cache del manager e avvisa il listener con null.
 */
class NativeAdFailureListener(
    private val manager: NativeAdsManager,
    private val listener: NativeAdsManager.NativeAdListener
) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        if (NativeAdsManager.debug) {
            Log.d("AdMobNativeAdsManager", "Native admob ad failed: $error")
        }
        manager.nativeAd = null
        manager.adId = null
        manager.lastLoadTime = 0
        listener.onNativeAdLoaded(null)
    }
}
