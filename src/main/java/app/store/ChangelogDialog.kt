package app.store

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import it.ettoregallina.raspcontroller.huawei.R

/**
 * The app's changelog, read from a raw text resource. Versions are separated by a blank line,
 * newest first. Showing it records the current version under "changelog_last_version".
 */
class ChangelogDialog(private val context: Context?, private val rawRes: Int) {
    /** Font file in the assets; a missing file leaves the default font. */
    var fontName: String? = null
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)

    fun getCurrentVersion(): String? = try {
        context!!.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: Exception) {
        null
    }

    /** full: every version; otherwise only the newest. */
    fun buildDialog(full: Boolean): Dialog? {
        val ctx = context ?: return null
        val text = ctx.resources.openRawResource(rawRes).bufferedReader().use { it.readText() }.trim()
        val textView = TextView(ctx)
        val padding = (20 * ctx.resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.text = if (full) text else text.split(Regex("\\n\\s*\\n")).first()
        fontName?.let {
            try {
                textView.typeface = Typeface.createFromAsset(ctx.assets, it)
            } catch (e: RuntimeException) {
            }
        }
        preferences.edit().putString("changelog_last_version", getCurrentVersion()).apply()
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.changelog)
            .setView(ScrollView(ctx).apply { addView(textView) })
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
