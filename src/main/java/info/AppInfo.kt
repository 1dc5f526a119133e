/*
 * Builds the app block of the diagnostics screen from the package manager and the AppData
 * collected earlier; each read of deviceInfo queries the package again and formats every pair as a
 * "key: value" line ending in CRLF.
 */
package info

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * Informazioni sull'app e sulla sua licenza, una per riga.
 */
class AppInfo(val context: Context, val appData: AppData) : DeviceInfoSource {

    override val title: String
        get() = "App info:"

    override val deviceInfo: String
        get() {
            val infos = linkedMapOf<String, String>()
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            infos["Package"] = context.packageName
            infos["App version"] = packageInfo.versionName ?: ""
            infos["App build"] = PackageInfoCompat.getLongVersionCode(packageInfo).toString()
            infos["Flavor"] = appData.flavor
            infos["Feature enabled"] = appData.featureEnabled.toString()
            infos["Ready"] = appData.ready.toString()
            infos["Vf"] = "${appData.vf} (${if (appData.vfEven) "even" else "odd"})"
            infos["Vfk"] = appData.vfk.toString()
            infos["Native"] = appData.nativeCode ?: "null"
            // zip pairs keys by position and stops at the shorter array, so keys without a
            // resolved value are dropped: keys [a, b] with [x] give "a=x".
            infos["Keys"] = appData.packageKeys.zip(appData.resolvedKeys) { k, r -> "$k=$r" }.joinToString(", ")
            infos.putAll(appData.infoMap)
            return infos.entries.joinToString("") { String.format("%s: %s\r\n", it.key, it.value) }
        }
}
