package app.util

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import screenshot.ShareScreenshotTask

/**
 * What the share-screenshot menu item needs: the activity, the PNG's file name and the e-mail
 * subject, plus the running task so that onDestroy can cancel it.
 */
class ScreenshotManager(val activity: Activity) {
    val fileName: String = "screenshot.png"
    // Read when the item is chosen, after the screen has set its title (shown in the action bar).
    val emailSubject: String
        get() = ((activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title)?.toString() ?: ""
    var task: ShareScreenshotTask? = null
}
