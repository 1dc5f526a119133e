/*
 * Walks the app's screens under Robolectric, starting from the launcher or a named activity. For
 * up to five screens it saves each window, and any dialog still showing, as a PNG and prints the
 * visible texts. Each pass builds the activity from the current intent, drains the main looper so
 * posted work and dialogs appear, then follows the next activity that screen started.
 */
package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.drawToBitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * README command 2, the start: runs the launcher activity (or the activity named by -Dstart.activity,
 * with extras from -Dstart.extras=key=value,...) under Robolectric, follows the activities it starts,
 * and for each screen saves target/start/N-Name.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartRunner {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // With -Dstart.extras=a=1,b, extra a gets "1" and b, which holds no '=', is skipped; a
        // value keeps any later '=', and every extra is a String.
        var intent = System.getProperty("start.activity")?.takeIf { it.isNotBlank() }?.let { name ->
            Intent().setClassName(app, name).also { i ->
                System.getProperty("start.extras")?.split(',')?.filter { '=' in it }?.forEach {
                    i.putExtra(it.substringBefore('='), it.substringAfter('='))
                }
            }
        } ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var step = 1
        // Caps the walk at five screens, even when each screen starts another.
        while (step <= 5) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            show(step, activity.javaClass.simpleName, activity.window.decorView)
            // Only the latest dialog is captured, and only while it is still showing.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog: Dialog ->
                show(step, activity.javaClass.simpleName + "-dialog", dialog.window!!.decorView)
            }
            intent = shadowOf(activity).nextStartedActivity ?: break
            // An intent with no component, such as an implicit one, cannot be built as an
            // activity, so it is printed and the walk ends.
            if (intent.component == null) { println("started: $intent"); break }
            step++
        }
    }

    private fun show(step: Int, name: String, view: View) {
        // Named by step and class, for example target/start/2-ActivityShell.png for a second
        // screen; an existing file is overwritten.
        val out = File("target/start/$step-$name.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { view.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name ($out)")
        texts(view).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden or gone views are skipped along with all their children; blank texts are dropped,
        // and views other than text views and groups give nothing.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
