package app.ads2

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Stato degli annunci nativi AdMob: loader, ultimo annuncio caricato, unità e ora del caricamento.
 */
class NativeAdsManager(activity: Activity) {
    val context: Context = activity.applicationContext
    var loading = false
    var adLoader: AdLoader? = null
    @JvmField
    var nativeAd: NativeAd? = null
    @JvmField
    var adId: String? = null
    @JvmField
    var lastLoadTime: Long = 0

    interface NativeAdListener {
        fun onNativeAdLoaded(ad: NativeAd?)
    }

    companion object {
        @JvmField
        var debug = false
    }
}
