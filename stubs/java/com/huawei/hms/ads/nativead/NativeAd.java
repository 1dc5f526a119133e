// Stand-in for Huawei HMS Ads (com.huawei.hms.ads.nativead).
package com.huawei.hms.ads.nativead;

/** Made only by a loader that got an ad; the stand-in loader never does. */
public abstract class NativeAd {
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getTitle();

    public abstract MediaContent getMediaContent();

    public abstract String getAdSource();

    public abstract String getCallToAction();

    public abstract void setDislikeAdListener(DislikeAdListener listener);

    public abstract void destroy();
}
