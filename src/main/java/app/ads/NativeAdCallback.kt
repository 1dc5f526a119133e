package app.ads

import app.ads.HuaweiAdsManager.NativeAdListener

/**
 * [NativeAdListener] costruito con due lambda.
 */
internal class NativeAdCallback(
    private val onAdLoaded: (NativeAd?) -> Unit,
    private val onAdFailed: (() -> Unit)?
) : NativeAdListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd?) {
        onAdLoaded.invoke(nativeAd)
    }

    override fun onNativeAdFailed() {
        onAdFailed?.invoke()
    }
}
