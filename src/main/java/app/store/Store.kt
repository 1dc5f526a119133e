/*
 * Opens an app's listing in the store it is distributed through. getStoreType resolves the store,
 * using storeOverride when set and the subclass's detectStoreType otherwise. createStoreIntent
 * then builds an ACTION_VIEW intent: a store-app link when that store's package is installed, and
 * a web link otherwise. openStoreListing starts that intent. StoreType holds each store's link
 * prefixes, its store app's package name, and support and help links.
 */
package app.store

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import app.ui.ToastFactory

abstract class Store(
    val context: Context,
    var storeOverride: StoreType?
) {

    enum class StoreType(
        val displayName: String,
        val marketPrefix: String,
        val webPrefix: String,
        val packageName: String,
        val supportUrl: String,
        val helpUrl: String
    ) {
        GOOGLE(
            "Google PlayStore",
            "market://details?id=",
            "https://play.google.com/store/apps/details?id=",
            "com.android.vending",
            "https://support.google.com/store/answer/6160267",
            "https://support.google.com/googleplay/answer/143779"),
        HUAWEI(
            "Huawei App Gallery",
            "appmarket://details?id=",
            "https://appgallery.cloud.huawei.com/marketshare/app/C",
            "com.huawei.appmarket",
            "https://consumer.huawei.com/sg/support/how-to/detail-troubleshooting/en-us00698199/",
            "https://developer.huawei.com/consumer/en/doc/development/HMSCore-Guides/huawei-iap-coverage-0000001050438753"),
        AMAZON(
            "Amazon AppStore",
            "amzn://apps/android?p=",
            "http://www.amazon.com/gp/mas/dl/android?p=",
            "com.amazon.venezia",
            "",
            ""),
    }

    /**
     * Maps package names to AppGallery ids for HUAWEI web links, which take an id instead of the
     * package name.
     */
    val huaweiAppIds: Map<String, String> = mapOf(
        "com.example.calcolielettrici.huawei" to "APPGALLERY_APP_ID_1",
        "com.example.calcolielettriciprokey.huawei" to "APPGALLERY_APP_ID_2",
        "com.example.calcoliilluminotecnici.huawei" to "APPGALLERY_APP_ID_3",
        "com.example.calcoliilluminotecniciprokey.huawei" to "APPGALLERY_APP_ID_4",
        "com.example.spesaelettrica.huawei" to "APPGALLERY_APP_ID_5",
        "com.example.spesaelettricaprokey.huawei" to "APPGALLERY_APP_ID_6",
        "com.example.raspcontroller.huawei" to "APPGALLERY_APP_ID_7",
        "com.example.raspcontrollerprokey.huawei" to "APPGALLERY_APP_ID_8",
        "com.example.arducontroller.huawei" to "APPGALLERY_APP_ID_9",
        "com.example.calcoliinformatici.huawei" to "APPGALLERY_APP_ID_10"
    )

    abstract fun detectStoreType(): StoreType

    /**
     * When no activity can handle the intent, the exception is caught and a long toast is shown
     * instead.
     */
    fun openStoreListing(packageName: String) {
        val i = createStoreIntent(packageName)

        try {
            context.startActivity(i)
        } catch (e: android.content.ActivityNotFoundException) {
            e.printStackTrace()
            ToastFactory.makeText(context, "Market not found!", Toast.LENGTH_LONG).show()
        }
    }

    fun openOwnStoreListing() {
        val packageName = context.packageName
        openStoreListing(packageName)
    }

    /**
     * With GOOGLE and its store app installed, package "a.b" gives marketPrefix plus "a.b".
     * Without the store app, HUAWEI uses webPrefix plus the mapped id, or the gallery home page
     * for an unmapped package. Other stores use webPrefix plus the package name.
     */
    fun createStoreIntent(packageName: String): Intent {
        var installed = false
        val intent = Intent(Intent.ACTION_VIEW)
        val packageManager = context.packageManager

        try {
            // getStoreType is called again at each use, so detectStoreType may run several times
            // while building one intent.
            packageManager.getPackageInfo(getStoreType().packageName, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (installed)
            intent.data = Uri.parse(getStoreType().marketPrefix + packageName)
        else {
            if(getStoreType() == StoreType.HUAWEI) {
                val appId = huaweiAppIds[packageName]
                if(appId != null)
                    intent.data = Uri.parse(getStoreType().webPrefix + appId)
                else
                    intent.data = Uri.parse("https://appgallery.huawei.com/")
            }
            else
                intent.data = Uri.parse(getStoreType().webPrefix + packageName)
        }

        return intent
    }

    fun getStoreType(): StoreType {
        // A non-null override always wins, and the subclass's detection is then skipped.
        return storeOverride ?: detectStoreType()
    }
}
