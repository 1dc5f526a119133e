package admobads

import app.ads2.NativeAdsManager
import com.google.android.gms.ads.nativead.NativeAd

/**
 * [NativeAdsManager.NativeAdListener] che passa l'annuncio a un lambda.
 */
class AdMobNativeAdListener(private val onAdLoaded: (NativeAd?) -> Unit) : NativeAdsManager.NativeAdListener {
    override fun onNativeAdLoaded(ad: NativeAd?) {
        onAdLoaded.invoke(ad)
    }
}
