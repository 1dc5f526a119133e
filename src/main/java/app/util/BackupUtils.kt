package app.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import org.json.JSONObject
import java.io.File
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Backup of the app's settings: the preference files in files, zipped with a manifest.json that
 * names the package, the app version and the date. cache maps a preference file name to the keys
 * left out of its copy. A restore unzips into dir (ClickAction).
 */
class BackupUtils(@JvmField val activity: Activity) {
    @JvmField val context: Context = activity
    @JvmField val dir: File = File(activity.applicationInfo.dataDir, "shared_prefs")
    @JvmField val files: MutableList<File> = ArrayList()
    @JvmField val cache: MutableMap<String, Set<String>> = HashMap()

    fun write(outputStream: OutputStream?) {
        if (outputStream == null) return
        val info: PackageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
        val manifest = JSONObject()
            .put("Package", activity.packageName)
            .put("Manifest version", 1)
            .put("App version", info.versionName ?: "")
            .put("App build", PackageInfoCompat.getLongVersionCode(info).toInt())
            .put("Date", System.currentTimeMillis())
        ZipOutputStream(outputStream).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write(manifest.toString().toByteArray(Charsets.UTF_8))
            zip.closeEntry()
            for (file in files) {
                var xml = file.readText(Charsets.UTF_8)
                for (key in cache[file.nameWithoutExtension] ?: emptySet()) {
                    xml = xml.replace(Regex("\\s*<(\\w+) name=\"${Regex.escape(key)}\"[^>]*?(/>|>[\\s\\S]*?</\\1>)"), "")
                }
                zip.putNextEntry(ZipEntry(file.name))
                zip.write(xml.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
        }
    }
}
