/*
 * Shows interstitial ads through whichever ad backend the build flavor selects, so callers use one
 * object for both. The singleton picks either the AdMob-style manager or the Huawei manager at
 * construction and starts a first load at once, leaving exactly one of the two fields non-null.
 * loadAd builds a request for that backend and reports the outcome through InterstitialCallback.
 * showAd shows a loaded ad, or the manager's launcher, only once the shared timer has elapsed,
 * then resets that timer. setTimeout tunes the timer, and showAd does not call loadAd, so callers
 * request the next ad themselves.
 */
package ads

import app.ads2.InterstitialAdManager
import android.app.Activity
import android.content.Context
import android.util.Log
import com.huawei.hms.ads.InterstitialAd
import app.ads.HuaweiAdsManager
import app.ads.InterstitialAdListener
import it.ettoregallina.raspcontroller.huawei.BuildConfig

class InterstitialManager private constructor(context: Context) {

    companion object {

        private var instance: InterstitialManager? = null

        // Get the single instance
        fun getInstance(context: Context): InterstitialManager {
            // Later calls return the existing instance and ignore their context argument; the
            // constructor keeps no reference to the context it received.
            return instance ?: InterstitialManager(context).also {
                instance = it
            }

        }

    }

    val adMobManager: InterstitialAdManager?
    val huaweiManager: HuaweiAdsManager?

    init {
        // Both fields are assigned before loadAd runs below, because loadAd reads them; an unknown
        // flavor throws here, on the first getInstance call.
        when (BuildConfig.FLAVOR) {
            "google" -> {
                // Istanzia solo AdMob
                adMobManager = InterstitialAdManager.getInstance(context)
                huaweiManager = null
            }
            "huawei" -> {
                // Istanzia solo Huawei
                huaweiManager = HuaweiAdsManager.getInstance(context)
                adMobManager = null
            }
            else -> throw IllegalArgumentException("Flavor non gestito: ${BuildConfig.FLAVOR}")
        }
        // The startup load uses the application context and a null callback, so nobody is told
        // whether it succeeded.
        loadAd(context.applicationContext, null)
    }

    fun loadAd(context: Context, callback: InterstitialCallback?) {
        when (BuildConfig.FLAVOR) {

            "google" -> {
                adMobManager?.loadInterstitial(context, "ca-app-pub-0000000000000000/0000000000", object :
                    InterstitialAdManager.InterstitialCallback {
                    // Forwards the backend's loaded flag unchanged; with a null callback the
                    // result is dropped.
                    override fun onLoaded(loaded: Boolean) {
                        callback?.onResult(loaded)
                    }
                })
            }
            "huawei" -> {
                huaweiManager?.let { manager ->
                    var adUnitId = "HUAWEI_INTERSTITIAL_AD_ID"
                    val listener = object : HuaweiAdsManager.InterstitialCallback {
                        override fun onLoaded(loaded: Boolean) {
                            callback?.onResult(loaded)
                        }
                    }
                    val isDebug = HuaweiAdsManager.debugEnabled
                    // Huawei test ad unit in debug builds
                    if (isDebug) {
                        adUnitId = "teste9ih9j0rc3"
                    }
                    if (isDebug) {
                        Log.d("HuaweiAds", "Request new interstitial: $adUnitId")
                    }
                    // A new InterstitialAd is created on every call and replaces whatever ad the
                    // manager held; it is stored on the manager before loadInterstitial, which
                    // takes no arguments.
                    val ad = InterstitialAd(context)
                    ad.setAdId(adUnitId)
                    ad.setAdListener(InterstitialAdListener(manager, listener))
                    manager.interstitialAd = ad
                    manager.loadInterstitial()
                }
            }
        }
    }

    /**
     * Only the timer of the manager built for this flavor changes, since the other field is null.
     */
    fun setTimeout(seconds: Long) {
        adMobManager?.timer?.minInterval = seconds
        huaweiManager?.timer?.minInterval = seconds
    }

    fun showAd(activity: Activity): Boolean {
        return when (BuildConfig.FLAVOR) {

            "google" -> {
                val manager = adMobManager ?: return false
                // The timer gate comes first: before it has elapsed, showAd returns false even
                // when an ad is loaded.
                if (manager.timer.isElapsed()) {
                    val ad = manager.interstitialAd
                    if (ad != null) {
                        ad.show(activity)
                        // Clearing the shown ad stops a second showAd call from showing it again
                        // before a new load.
                        manager.interstitialAd = null
                        manager.timer.reset()
                        true
                    } else {
                        // With no loaded ad, the manager's launcher is the fallback and also
                        // resets the timer; if the timer has elapsed but there is neither an ad
                        // nor a launcher, the result is false and the timer is left as it was.
                        val internalInterstitial = manager.launcher
                        if (internalInterstitial != null) {
                            internalInterstitial.show()
                            manager.timer.reset()
                            true
                        } else {
                            false
                        }
                    }
                } else {
                    false
                }
            }
            "huawei" -> {
                val manager = huaweiManager ?: return false
                if (HuaweiAdsManager.debugEnabled) {
                    Log.d(
                        "HuaweiAds",
                        "Show interstitial called. Ad loaded: ${manager.interstitialAd?.isLoaded == true}" +
                                ". Tempo trascorso: ${manager.timer.isElapsed()}"
                    )
                }
                if (manager.timer.isElapsed()) {
                    // Here the ad is shown only when isLoaded is true, and the reference stays on
                    // the manager after showing.
                    if (manager.interstitialAd?.isLoaded == true) {
                        manager.interstitialAd!!.show()
                        if (HuaweiAdsManager.debugEnabled) {
                            Log.d("HuaweiAds", "Interstitial showed")
                        }
                        manager.timer.reset()
                        true
                    } else {
                        val internalInterstitial = manager.launcher
                        if (internalInterstitial != null) {
                            internalInterstitial.show()
                            manager.timer.reset()
                            if (HuaweiAdsManager.debugEnabled) {
                                Log.d("HuaweiAds", "internal interstitial showed")
                            }
                            true
                        } else {
                            false
                        }
                    }
                } else {
                    false
                }
            }
            else -> false
        }
    }

    interface InterstitialCallback {
        fun onResult(loaded: Boolean)
    }


}
