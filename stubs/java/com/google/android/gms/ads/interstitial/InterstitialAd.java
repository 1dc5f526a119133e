// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/** Made only by a load that got an ad; the stand-in load never does. */
public abstract class InterstitialAd {
    /** 3: no fill. */
    private static final int NO_FILL = 3;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(NO_FILL, "No fill.")));
    }

    public abstract void show(Activity activity);
}
