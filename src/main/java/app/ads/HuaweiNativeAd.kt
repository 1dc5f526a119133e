package app.ads

import com.huawei.hms.ads.nativead.NativeAd

/**
 * Annuncio nativo Huawei caricato.
 */
class HuaweiNativeAd(val nativeAd: NativeAd)
