package app.ads2

import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object ListUtils {
    /** A vertical list layout for the RecyclerView. */
    @JvmStatic
    fun setup(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    /** The path part of a file or content URI, shown as the source of a transfer. */
    @JvmStatic
    fun uriToPath(uri: Uri): String? = uri.path
}
