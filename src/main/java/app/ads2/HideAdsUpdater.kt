package app.ads2

import android.app.Activity
import android.view.View
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Mostra o nasconde i riquadri degli annunci nativi della schermata.
 */
class HideAdsUpdater(private val activity: Activity, private val showAds: Boolean) {
    fun update() {
        for (id in intArrayOf(R.id.admob_native_ad_container, R.id.huawei_native_ad_container)) {
            activity.findViewById<View>(id)?.visibility = if (showAds) View.VISIBLE else View.GONE
        }
    }
}
