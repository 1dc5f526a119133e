/*
 * Process-wide holder for the Huawei interstitial and native ad objects, created once through
 * getInstance with the application context. Listeners such as InterstitialAdListener and
 * NativeAdFailListener call back into it to load the next interstitial or to clear the cached
 * native ad, its id and its load time.
 */
package app.ads

import android.content.Context
import android.util.Log
import app.ads2.InterstitialCooldown
import app.ads2.InterstitialLauncher
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.InterstitialAd
import com.huawei.hms.ads.nativead.NativeAdLoader

class HuaweiAdsManager private constructor(context: Context) {
    var interstitialAd: InterstitialAd? = null
    @JvmField
    var nativeAdLoader: NativeAdLoader? = null
    @JvmField
    var adId: String? = null
    @JvmField
    var nativeAd: HuaweiNativeAd? = null
    /**
     * Load timestamp of the cached native ad; NativeAdFailListener resets it to 0 together with
     * nativeAd and adId.
     */
    @JvmField
    var lastLoadTime: Long = 0
    val timer: InterstitialCooldown
    var launcher: InterstitialLauncher? = null
    fun loadInterstitial() {
        if (debugEnabled) {
            Log.d("HuaweiAds", "Load interstitial")
        }
        val request = AdParam.Builder().build()
        // Nothing is requested until interstitialAd has been assigned elsewhere.
        if (interstitialAd != null) {
            interstitialAd!!.loadAd(request)
        }
    }


    interface InterstitialCallback {
        fun onLoaded(success: Boolean)
    }

    /**
     * Interfaccia per gestire il caricamento delle NativeAd
     */
    interface NativeAdListener {
        fun onNativeAdLoaded(nativeAd: HuaweiNativeAd?)
        fun onNativeAdFailed()
    }

    companion object {
        private var instance: HuaweiAdsManager? = null
        @JvmField
        var debugEnabled = false

        fun getInstance(context: Context): HuaweiAdsManager {
            if (instance == null) {
                // Using the application context keeps the singleton from holding an Activity.
                instance = HuaweiAdsManager(context.applicationContext)
            }
            return instance!!
        }
    }

    init {
        timer = InterstitialCooldown(context)
    }
}
