package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.ui.ToastFactory

/** Opens web pages in the browser; without a browser a toast says so. */
class PageOpener(context: Context?) {
    val context: Context = context!!

    fun openUrl(url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            ToastFactory.makeText(context, "Browser not found", Toast.LENGTH_SHORT).show()
        }
    }
}
