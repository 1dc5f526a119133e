/*
 * Keeps one instance per process, built from the application context so that it holds no activity.
 * The cooldown and the last loaded ad are therefore shared across screens. loadInterstitial asks
 * AdMob for an ad, stores it on success or clears it on failure, and then reports true or false to
 * the callback.
 */
package app.ads2

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Interstitial AdMob: l'ultimo annuncio caricato, l'intervallo minimo e l'interstitial interno.
 */
class InterstitialAdManager private constructor(context: Context) {
    val timer = InterstitialCooldown(context)
    var interstitialAd: InterstitialAd? = null
    var launcher: InterstitialLauncher? = null

    interface InterstitialCallback {
        fun onLoaded(loaded: Boolean)
    }

    fun loadInterstitial(context: Context, adUnitId: String, callback: InterstitialCallback) {
        InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                this@InterstitialAdManager.interstitialAd = interstitialAd
                callback.onLoaded(true)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.d("AdMobInterstitial", "Interstitial not loaded: $error")
                // A failed load also drops any ad loaded earlier, so interstitialAd is null
                // whenever the latest load failed.
                interstitialAd = null
                callback.onLoaded(false)
            }
        })
    }

    companion object {
        private var instance: InterstitialAdManager? = null

        fun getInstance(context: Context): InterstitialAdManager =
            instance ?: InterstitialAdManager(context.applicationContext).also { instance = it }
    }
}
