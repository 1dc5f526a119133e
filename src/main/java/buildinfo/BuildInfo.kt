package buildinfo

import android.content.Context

/** Facts about the installed build of the app. */
object BuildInfo {

    /** The app's version code from the package manager. */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
