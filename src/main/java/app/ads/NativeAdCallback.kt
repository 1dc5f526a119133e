/*
 * Adapts two lambdas to NativeAdListener; the failure lambda is optional, and when it is null a
 * failure is silently ignored.
 */
package app.ads

import app.ads.HuaweiAdsManager.NativeAdListener

/**
 * [NativeAdListener] costruito con due lambda.
 */
internal class NativeAdCallback(
    private val onAdLoaded: (HuaweiNativeAd?) -> Unit,
    private val onAdFailed: (() -> Unit)?
) : NativeAdListener {
    override fun onNativeAdLoaded(nativeAd: HuaweiNativeAd?) {
        onAdLoaded.invoke(nativeAd)
    }

    override fun onNativeAdFailed() {
        onAdFailed?.invoke()
    }
}
