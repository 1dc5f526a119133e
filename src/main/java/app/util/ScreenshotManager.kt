package app.util

import android.app.Activity
import screenshot.ShareScreenshotTask

/**
 * What the share-screenshot menu item needs: the activity, the PNG's file name and the e-mail
 * subject, plus the running task so that onDestroy can cancel it.
 */
class ScreenshotManager(val activity: Activity) {
    val fileName: String = "screenshot.png"
    val emailSubject: String = activity.title?.toString() ?: ""
    var task: ShareScreenshotTask? = null
}
