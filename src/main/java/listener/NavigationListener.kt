package listener

import app.ads.HuaweiAdsManager
import com.huawei.hms.ads.nativead.DislikeAdListener

/**
 * Annuncio Huawei rifiutato dall'utente: il listener riceve null e nasconde l'annuncio.
 */
class NavigationListener(private val listener: HuaweiAdsManager.NativeAdListener) : DislikeAdListener {
    override fun onAdDisliked() {
        listener.onNativeAdLoaded(null)
    }
}
