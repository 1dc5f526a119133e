package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import app.ui.ToastFactory

/**
 * An e-mail to the developer. setHeader puts the app name and version, the plan and the device
 * at the top of the body; start opens the mail app chooser.
 */
class ContactIntent(private val context: Context, private val email: String, private val title: String) {
    private var header = ""

    fun setHeader(appNameRes: Int, isPro: Boolean) {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        header = "${context.getString(appNameRes)}${if (isPro) " Pro" else ""} ${version ?: ""}\n" +
                "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), ${Build.MANUFACTURER} ${Build.MODEL}\n\n"
    }

    fun start() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(context.applicationInfo.labelRes.takeIf { it != 0 } ?: android.R.string.untitled))
        intent.putExtra(Intent.EXTRA_TEXT, header)
        try {
            context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            ToastFactory.makeText(context, "Mail app not found", Toast.LENGTH_SHORT).show()
        }
    }
}
