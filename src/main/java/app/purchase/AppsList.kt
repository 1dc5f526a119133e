/*
 * Supplies the fixed list of related apps that InterstitialLauncher shows. Each entry pairs a
 * package name with string resources for title and description and drawables for the launcher icon
 * and the banner.
 */
package app.purchase

import android.app.Activity
import app.ads2.InternalInterstitialData
import app.ads2.InterstitialLauncher
import it.ettoregallina.raspcontroller.huawei.R

class AppsList(activity: Activity?) : InterstitialLauncher(activity) {
    /**
     * The getter builds a new four-item list on every read. Each condition compares two equal
     * constants, so every entry takes the .huawei package name and the other names are never used.
     */
    override val items: List<InternalInterstitialData?>?
        get() = listOf(
                InternalInterstitialData(
                    if ("huawei" == "huawei") "com.example.apps.calcolielettrici.huawei" else "com.example.calcolielettrici",
                    R.string.app_electrical_calculations,
                    R.string.app_electrical_calculations_descr,
                    R.drawable.ic_launcher_electrical_calculations,
                    R.drawable.banner_electrical_calculations
                ),
                InternalInterstitialData(
                    if ("huawei" == "huawei") "com.example.apps.calcoliilluminotecnici.huawei" else "com.example.calcoliilluminotecnici",
                    R.string.app_lighting_calculations,
                    R.string.app_lighting_calculations_descr,
                    R.drawable.ic_launcher_lighting_calculations,
                    R.drawable.banner_lighting_calculations
                ),
                InternalInterstitialData(
                    if ("huawei" == "huawei") "com.example.apps.spesaelettrica.huawei" else "com.example.spesaelettrica",
                    R.string.app_electrical_cost,
                    R.string.app_electrical_cost_descr,
                    R.drawable.ic_launcher_electrical_cost,
                    R.drawable.banner_electrical_cost
                ),
                InternalInterstitialData(
                    if ("huawei" == "huawei") "com.example.apps.calcoliinformatici.huawei" else "com.example.calcoliinformatici",
                    R.string.app_informatic_calculations,
                    R.string.app_informatic_calculations_descr,
                    R.drawable.ic_launcher_informatic_calculations,
                    R.drawable.banner_computer_science_calculations
                )
            )
}
