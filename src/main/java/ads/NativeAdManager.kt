/*
 * Loads and displays one native ad per screen through either an AdMob-style manager or the Huawei
 * manager, chosen from useAdMob when the object is built. requestAd serves a cached ad when the
 * same unit was loaded less than five minutes earlier; otherwise it starts a network load. In both
 * cases it wraps the result in a NativeAdHolder for the optional callback. showAd and hideAd
 * toggle the activity's ad container, and showAd binds the holder into it; loadAndShow chains
 * loading and showing. destroy releases whichever ad the active manager holds.
 */
package ads

import adloader.AdLoadCallback
import admobads.AdMobNativeAdListener
import app.ads2.NativeAdFailureListener
import app.ads2.NativeAdsManager
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.nativead.NativeAdLoader
import app.ads.HuaweiAdsManager
import app.ads.HuaweiNativeAd
import app.ads.NativeAdCallback
import app.ads.NativeAdFailListener
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R

class NativeAdManager(private val activity: Activity) {

    companion object {
        // Cambia a false per usare Huawei
        var useAdMob = true
    }

    private var adMobManager: NativeAdsManager? = null
    private var huaweiManager: HuaweiAdsManager? = null

    /**
     * Exactly one manager is created and the other stays null for the object's lifetime; destroy,
     * getLoadedAd and requestAd use this to tell the backends apart.
     */
    init {
        if (useAdMob) {
            adMobManager = NativeAdsManager(activity)
        } else {
            huaweiManager = HuaweiAdsManager.getInstance(activity)
        }
    }

    /**
     * Destroys the ad held by the active manager; for Huawei this is the SDK ad inside the
     * HuaweiNativeAd wrapper.
     */
    fun destroy() {
        adMobManager?.let {
            it.loading = true
            it.nativeAd?.destroy()
        }

        huaweiManager?.let {
            it.nativeAd?.nativeAd?.destroy()
        }
    }

    /**
     * Returns null both when no manager exists and when the active manager has no ad yet; unlike
     * requestAd, it does not check the cached ad's age.
     */
    fun getLoadedAd(): NativeAdHolder? {
        // Ottieni l'annuncio già caricato dal manager specifico
        return when {
            adMobManager != null -> {
                val ad = adMobManager?.nativeAd
                ad?.let {
                    NativeAdHolder().apply {
                        nativeAd = it
                        isAdMob = true
                    }
                }
            }
            huaweiManager != null -> {
                val ad = huaweiManager?.nativeAd
                ad?.let {
                    NativeAdHolder().apply {
                        huaweiNativeAd = it
                        isHuawei = true
                    }
                }
            }
            else -> null
        }
    }

    private fun getAdContainer(): View? {
        val containerId = if (useAdMob) {
            R.id.admob_native_ad_container
        } else {
            R.id.huawei_native_ad_container
        }

        // Returns null if the current layout lacks the container, and then showing and hiding
        // change nothing.
        return activity.findViewById(containerId)
    }

    fun hideAd() {
        getAdContainer()?.visibility = View.GONE
    }

    fun showAd(ad: NativeAdHolder?): Boolean {
        return if (ad != null) {
            // The container is made visible first; binding then searches it for the AdMob or
            // Huawei ad view ids.
            getAdContainer()?.visibility = View.VISIBLE
            ad.bindViews(getAdContainer())
            true
        } else {
            // A null holder hides the container, so a null result leaves no empty ad space
            // visible.
            hideAd()
            false
        }
    }

    fun showLoadedAd(): Boolean {
        val adHolder = getLoadedAd()
        return showAd(adHolder)
    }

    interface NativeAdCallback {
        fun onAdLoaded(holder: NativeAdHolder?)
    }

    // Method to request an ad
    fun requestAd(context: Context,
                  adMobGoogleAdUnitId: String,
                  adMobHuaweiAdUnitId: String,
                  huaweiAdUnitId: String,
                  callback: NativeAdCallback? = null) {

        // Se usiamo AdMob
        adMobManager?.let { manager ->
            var adUnitId = adMobGoogleAdUnitId

            // On the huawei flavor the AdMob path uses adMobHuaweiAdUnitId; every other flavor
            // uses adMobGoogleAdUnitId.
            if (BuildConfig.FLAVOR == "huawei") {
                adUnitId = adMobHuaweiAdUnitId
            }

            // A null ad reaches the callback as a null holder; with no callback, the loaded ad is
            // not delivered to anyone.
            val onAdLoaded: (NativeAd?) -> Unit = { ad ->
                callback?.onAdLoaded(
                    ad?.let {
                        NativeAdHolder().apply {
                            nativeAd = it
                            isAdMob = true
                        }
                    })
            }
            // One listener serves both the cache and the network path, so callers get the same
            // callback either way. The cache check relies on manager.adId, nativeAd and
            // lastLoadTime, which this method never assigns. For example, an ad loaded at 10,000
            // ms for this unit is reused up to 309,999 ms, and from 310,000 ms a network load
            // starts.
            val listener = AdMobNativeAdListener(onAdLoaded)

            // Reuse the cached ad if it was loaded for the same unit less than 5 minutes ago
            if (adUnitId == manager.adId && manager.nativeAd != null &&
                System.currentTimeMillis() - manager.lastLoadTime < 300000L) {
                if (NativeAdsManager.debug) {
                    Log.d("AdMobNativeAdsManager", "AdMob native ad from cache: $adUnitId")
                }
                listener.onNativeAdLoaded(manager.nativeAd)
            } else {
                if (NativeAdsManager.debug) {
                    Log.d("AdMobNativeAdsManager", "Load AdMob native ad from network: $adUnitId")
                }
                // manager.context is used here instead of the context parameter, which only the
                // Huawei path reads.
                manager.adLoader = AdLoader.Builder(manager.context, adUnitId)
                    .forNativeAd(AdLoadCallback(manager, adUnitId, listener))
                    .withAdListener(NativeAdFailureListener(manager, listener))
                    .withNativeAdOptions(NativeAdOptions.Builder().build())
                    .build()
                val builder = AdRequest.Builder()
                // Only the NON_PERSONALIZED consent status adds the extra; any other status,
                // including unknown, sends a plain request.
                if (ConsentInformation.getInstance(manager.context).consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    if (NativeAdsManager.debug) {
                        Log.d("AdMobNativeAdsManager", "Annunci non personalizzati")
                    }
                    // Request non-personalized ads
                    val bundle = Bundle()
                    bundle.putString("npa", "1")
                    builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                } else if (NativeAdsManager.debug) {
                    Log.d("AdMobNativeAdsManager", "Annunci personalizzati")
                }
                // adLoader was assigned just above, so the non-null assertion holds.
                manager.adLoader!!.loadAd(builder.build())
            }
        }

        // Se usiamo Huawei
        huaweiManager?.let { manager ->
            val onAdLoaded: (HuaweiNativeAd?) -> Unit = { ad ->
                callback?.onAdLoaded(
                    ad?.let {
                        NativeAdHolder().apply {
                            huaweiNativeAd = it
                            isHuawei = true
                        }
                    }
                )
            }
            // Load failures are ignored
            val onAdFailed: () -> Unit = { }
            val listener = NativeAdCallback(onAdLoaded, onAdFailed)

            // Reuse the cached ad if it was loaded for the same unit less than 5 minutes ago
            if (huaweiAdUnitId == manager.adId && manager.nativeAd != null &&
                System.currentTimeMillis() - manager.lastLoadTime < 300000L) {
                if (HuaweiAdsManager.debugEnabled) {
                    Log.d("HuaweiAds", "Huawei native ad from cache: $huaweiAdUnitId")
                }
                listener.onNativeAdLoaded(manager.nativeAd)
            } else {
                if (HuaweiAdsManager.debugEnabled) {
                    Log.d("HuaweiAds", "Load Huawei native ad from network: $huaweiAdUnitId")
                }
                // Huawei test ad unit in debug builds
                val loader = NativeAdLoader.Builder(context, if (HuaweiAdsManager.debugEnabled) "testy63txaom86" else huaweiAdUnitId)
                    .setNativeAdLoadedListener(AdLoadCallback(manager, huaweiAdUnitId, listener))
                    .setAdListener(NativeAdFailListener(manager, listener))
                    .build()
                // In debug the request goes to the test unit, while AdLoadCallback still receives
                // huaweiAdUnitId, so the cache key stays the unit the caller asked for.
                manager.nativeAdLoader = loader
                // A default AdParam is sent, so no consent option is set on the Huawei request.
                loader.loadAd(AdParam.Builder().build())
            }
        }
    }


    // Alternative method with callback
    fun loadAdWithCallback(context: Context,
                           adMobGoogleAdUnitId: String,
                           adMobHuaweiAdUnitId: String,
                           huaweiAdUnitId: String,
                           callback: (NativeAdHolder?) -> Unit) {
        // Adapts the lambda to the NativeAdCallback interface that requestAd expects.
        requestAd(context, adMobGoogleAdUnitId, adMobHuaweiAdUnitId, huaweiAdUnitId, object : NativeAdCallback {
            override fun onAdLoaded(holder: NativeAdHolder?) {
                callback(holder)
            }
        })

    }

    fun loadAndShow(context: Context,
                    adMobGoogleAdUnitId: String,
                    adMobHuaweiAdUnitId: String,
                    huaweiAdUnitId: String) {
        // Shows the ad when the callback fires, or hides the container when the callback delivers
        // null; showAd's Boolean result is discarded.
        loadAdWithCallback(context,
            adMobGoogleAdUnitId,
            adMobHuaweiAdUnitId,
            huaweiAdUnitId) { ad ->
            showAd(ad)
        }
    }


}
