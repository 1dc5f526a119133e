/*
 * Builds a plain-text device report from build constants, JVM system properties, secure and system
 * settings, display metrics and package manager queries. The deviceInfo getter fills an
 * insertion-ordered map of labelled values on every read, with no caching, and then renders each
 * entry as "key: value" followed by CRLF. Two entries are conditional: the Huawei store installer
 * line needs that store package to be installed, and the HMS line needs
 * bundleDatiApplicazione.hmsAvailable to be non-null.
 */
package info

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.Locale

class DeviceInfo(val context: Context, val bundleDatiApplicazione: AppData) : DeviceInfoSource {

    override val title: String
        get() = "Device info:"

    override val deviceInfo: String
        get() {
            val sb = StringBuilder()

            // linkedMapOf keeps insertion order, so the report lists keys in the order they are
            // assigned below.
            val infos = linkedMapOf<String, String>()
            infos["Fingerprint"] = Build.FINGERPRINT
            infos["Brand"] = Build.BRAND
            infos["Manufacturer"] = Build.MANUFACTURER
            infos["Model"] = Build.MODEL
            infos["Device"] = Build.DEVICE
            infos["Hardware"] = Build.HARDWARE

            // Takes the first ABI in the device's preference list that has a known short name. For
            // example, ["arm64-v8a", "armeabi-v7a"] gives "arm64". If no ABI matches, the value is
            // an empty string.
            infos["Arch"] = Build.SUPPORTED_ABIS.firstNotNullOfOrNull {
                when (it) {
                    "armeabi-v7a" -> "arm"
                    "arm64-v8a" -> "arm64"
                    "x86" -> "x86"
                    "x86_64" -> "x86_64"
                    else -> null
                }
            } ?: ""

            @SuppressLint("HardwareIds")
            val androidId: String = (try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                "null"
            })

            infos["Android Id"] = androidId

            infos["Os"] = System.getProperty("os.name") ?: ""
            infos["Kernel"] = System.getProperty("os.version") ?: ""
            infos["Java Virtual Machine"] = System.getProperty("java.vm.name") ?: ""
            infos["Runtime name"] = System.getProperty("java.runtime.name") ?: ""
            infos["Android version"] = Build.VERSION.RELEASE
            infos["Api level"] = Build.VERSION.SDK_INT.toString()
            // For example, "en-US". An empty country yields "en-".
            infos["Locale"] = Locale.getDefault().language + "-" + Locale.getDefault().country

            val metrics = context.resources.displayMetrics
            // For example, 1080 by 2400 pixels renders as "1080 x 2400 px".
            val screenResolution = buildString {
                append(metrics.widthPixels)
                append(" x ")
                append(metrics.heightPixels)
                append(" px")
            }

            infos["Screen resolution"] = screenResolution

            // Only exact bucket constants get a name. Any other density, such as 420, prints as
            // "420 dpi".
            infos["Density"] = when (metrics.densityDpi) {
                DisplayMetrics.DENSITY_LOW -> "LDPI"
                DisplayMetrics.DENSITY_MEDIUM -> "MDPI"
                DisplayMetrics.DENSITY_TV -> "TV"
                DisplayMetrics.DENSITY_HIGH -> "HDPI"
                DisplayMetrics.DENSITY_XHIGH -> "XHDPI"
                DisplayMetrics.DENSITY_XXHIGH -> "XXHDPI"
                DisplayMetrics.DENSITY_XXXHIGH -> "XXXHDPI"
                else -> buildString {
                    append(metrics.densityDpi)
                    append(" dpi")
                }
            }

            val pm = context.packageManager
            // Starts true, and only a NameNotFoundException from the lookup turns it false. Other
            // exceptions leave the getter.
            var hasHuaweiStore = true
            try {
                pm.getPackageInfo("com.huawei.appmarket", PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
                hasHuaweiStore = false
                e.printStackTrace()
            }

            infos["Huawei Store"] = if (hasHuaweiStore) "yes" else "no"

            if (hasHuaweiStore) {
                infos["Huawei Store Installer"] = when {
                    // API 30 and above uses getInstallSourceInfo, while older releases use the
                    // deprecated getInstallerPackageName. Either way, a null installer is shown as
                    // "Null".
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                        context.packageManager
                            .getInstallSourceInfo("com.huawei.appmarket")
                            .installingPackageName
                            ?: "Null"
                    }

                    else -> {
                        @Suppress("DEPRECATION")
                        context.packageManager.getInstallerPackageName("com.huawei.appmarket") ?: "Null"
                    }
                }
            }

            // Only ConnectionResult.SUCCESS counts as "yes". Any other status code reports "no".
            infos["Play Services"] =
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) "yes" else "no"

            val hmsAvailable = bundleDatiApplicazione.hmsAvailable
            // A null value leaves the HMS line out of the report entirely.
            if (hmsAvailable != null) {
                infos["HMS"] = if (hmsAvailable) "yes" else "no"
            }

            @Suppress("JoinDeclarationAndAssignment") val alwaysFinishActivitiesEnabled: Boolean
            // Reads the system setting with a default of 0 when it is absent. Only the value 1
            // counts as enabled.
            alwaysFinishActivitiesEnabled = Settings.System.getInt(context.applicationContext.contentResolver, "always_finish_activities", 0) == 1
            infos["Always Finish Activities Enabled"] = if(alwaysFinishActivitiesEnabled) "yes!!" else "no"

            for ((key, value) in infos) {
                // Each entry becomes one line ending in CRLF, including the last.
                sb.append(String.format("%s: %s", key, value)).append("\r\n")
            }

            return sb.toString()
        }

    companion object
}
