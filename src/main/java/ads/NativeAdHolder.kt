/*
 * Carries one loaded native ad, AdMob or Huawei, and copies its assets into the ad layout views.
 * Callers set nativeAd or huaweiNativeAd plus the matching flag, then pass the container to
 * bindViews. Binding depends only on which ad field is non-null, so the flags are not read there.
 * If both ad fields were set, both layouts would be bound in turn.
 */
package ads

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.huawei.hms.ads.nativead.NativeView
import app.ads.HuaweiNativeAd
import it.ettoregallina.raspcontroller.huawei.R

class NativeAdHolder {

    companion object

    var nativeAd: NativeAd? = null
    var huaweiNativeAd: HuaweiNativeAd? = null
    var isAdMob: Boolean = false
    var isHuawei: Boolean = false

    // Collega i dati dell'annuncio alle view (centralizza il binding)
    fun bindViews(view: View?) {
        // A null container makes binding a no-op.
        view ?: return

        // ==== AdMob
        nativeAd?.let { ad ->
            val adView = view.findViewById<View>(R.id.ad_view) as NativeAdView
            // Precondition: the container holds an ad_view of type NativeAdView and every id
            // below; the casts that follow throw otherwise.
            adView.mediaView = adView.findViewById(R.id.ad_media)
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_icon)
            adView.priceView = adView.findViewById(R.id.ad_price)
            adView.starRatingView = adView.findViewById(R.id.ad_stars)
            adView.storeView = adView.findViewById(R.id.ad_store)
            adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

            (adView.headlineView as TextView).text = ad.headline
            (adView.bodyView as TextView).text = ad.body
            (adView.callToActionView as Button).text = ad.callToAction

            // Each optional asset follows one rule: null hides its view with GONE, and a value
            // fills the view and makes it VISIBLE, so a reused layout does not keep a previous
            // ad's asset visible. For example, an ad with a store but no price shows ad_store and
            // hides ad_price.
            if (ad.icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(ad.icon!!.drawable)
                adView.iconView.visibility = View.VISIBLE
            }

            if (ad.price == null) {
                adView.priceView.visibility = View.GONE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = ad.price
            }

            if (ad.store == null) {
                adView.storeView.visibility = View.GONE
            } else {
                adView.storeView.visibility = View.VISIBLE
                (adView.storeView as TextView).text = ad.store
            }

            if (ad.starRating == null) {
                adView.starRatingView.visibility = View.GONE
            } else {
                (adView.starRatingView as RatingBar).rating = ad.starRating!!.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }

            if (ad.advertiser == null) {
                adView.advertiserView.visibility = View.GONE
            } else {
                (adView.advertiserView as TextView).text = ad.advertiser
                adView.advertiserView.visibility = View.VISIBLE
            }

            // Called only after every asset view is assigned and filled, so the ad is attached to
            // a fully populated view.
            adView.setNativeAd(ad)
        }

        // ==== Huawei
        huaweiNativeAd?.let { ad ->

            val adView = view.findViewById<View>(R.id.huawei_native_ad_view) as NativeView
            // The Huawei path sets title, media, source and call to action unconditionally, with
            // no null checks and no visibility changes.
            adView.titleView = adView.findViewById(R.id.huawei_ad_title)
            (adView.titleView as TextView).text = ad.nativeAd.title
            adView.mediaView = adView.findViewById(R.id.huawei_ad_media)
            adView.mediaView.setMediaContent(ad.nativeAd.mediaContent)
            adView.adSourceView = adView.findViewById(R.id.huawei_ad_source)
            (adView.adSourceView as TextView).text = ad.nativeAd.adSource
            adView.callToActionView = adView.findViewById(R.id.huawei_ad_call_to_action)
            (adView.callToActionView as Button).text = ad.nativeAd.callToAction

            // Attached last, after the four asset views are registered.
            adView.setNativeAd(ad.nativeAd)
        }
    }
}
