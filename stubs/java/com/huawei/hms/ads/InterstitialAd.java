// Stand-in for Huawei HMS Ads (com.huawei.hms.ads).
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Loads nothing: every load ends in onAdFailed(no ad). */
public class InterstitialAd {
    private static final int NO_AD = 3;
    private String adId;
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdParam param) {
        AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(NO_AD));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Only logs, unlike HMS Ads, which displays a loaded interstitial.
     */
    public void show() {
        Log.i("HwAds", "No interstitial loaded for " + adId);
    }
}
