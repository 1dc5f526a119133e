/*
 * Wipes the app's stored state and relaunches it: clearAppData empties preferences, files and
 * cache, and restartApp starts the launch activity in a new task and closes this one; calling them
 * in that order restarts on empty storage.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.File

/**
 * Reset dell'app: cancella preferenze e file dell'app e la riavvia dalla schermata iniziale.
 */
class PackageUtils(private val activity: Activity) {
    @JvmField
    val context: Context = activity

    fun clearAppData() {
        val prefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
        prefsDir.listFiles()?.filter { it.name.endsWith(".xml") }?.forEach {
            // Each preferences file is cleared through the API rather than deleted, and commit()
            // writes synchronously, so the empty values are saved before any restart.
            context.getSharedPreferences(it.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
        context.filesDir.listFiles()?.forEach { it.deleteRecursively() }
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    fun restartApp() {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finishAffinity()
    }
}
