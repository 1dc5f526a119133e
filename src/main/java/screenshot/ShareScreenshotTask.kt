/*
 * Shares a screenshot of an activity, scrolling through long content when needed. onPreExecute, on
 * the UI thread, shows a cancellable progress dialog and creates a ScreenshotCapturer. It then
 * either captures the window once or starts a ScrollTask that captures slices while dragging the
 * scrollable view. The capturer's callback stores the image in bitmap and clears busy.
 * doInBackground polls busy and writes the image as a PNG in the cache directory, and
 * onPostExecute offers that file through a share chooser via FileProvider, or shows a toast when
 * there is none.
 */
package screenshot

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.ScrollView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.ettoregallina.raspcontroller.huawei.R
import app.dispatch.UiRunnable
import android.app.ProgressDialog
import app.ui.ToastFactory
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

class ShareScreenshotTask(
    activity: Activity,
    private val fileName: String,
    private val emailSubject: String,
    rootView: ViewGroup?,
) : AsyncTask<Void?, Void?, File?>() {

    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private val rootViewRef: WeakReference<ViewGroup> = WeakReference(rootView)
    private var progressDialog: ProgressDialog? = null
    private var bitmap: Bitmap? = null
    private var capturer: ScreenshotCapturer? = null
    /**
     * Volatile because it is written on the UI thread and polled by doInBackground; it is true
     * from the start of a capture until the capturer's callback runs.
     */
    @Volatile
    private var busy = false

    /**
     * Returns null if the task is cancelled during the wait, if no bitmap was produced, or if the
     * activity is gone; otherwise it writes the file under fileName, replacing any earlier
     * contents.
     */
    override fun doInBackground(vararg params: Void?): File? {
        var file: File? = null
        if (!isCancelled) {
            while (busy) {
                if (isCancelled) {
                    return file
                }
                try {
                    // Polls every 50 ms; an interrupt only ends the current sleep.
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                }
            }

            if (!isCancelled && bitmap != null) {
                val cacheDir = activityRef.get()?.cacheDir ?: return file
                file = File(cacheDir, fileName)
                FileOutputStream(file).use { out ->
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                }
                // Makes the file readable by everyone rather than only by its owner.
                file.setReadable(true, false)
            }

        }

        return file
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation, so the dialog is closed
     * here too.
     */
    override fun onCancelled() {
        super.onCancelled()
        if (progressDialog != null) {
            try {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            } catch (ignored: IllegalArgumentException) {
            }
        }
    }

    override fun onPostExecute(file: File?) {
        super.onPostExecute(file)

        if (progressDialog != null) {
            try {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            } catch (ignored: IllegalArgumentException) {
            }
        }

        if (!isCancelled) {
            val activity = activityRef.get()
            // A finishing or collected activity gets neither the chooser nor the toast.
            if (activity != null && !activity.isFinishing) {
                if (file != null) {
                    val applicationId = activity.applicationContext.packageName
                    // The authority is the package name plus ".fileprovider", which must match a
                    // declared FileProvider, or getUriForFile throws.
                    val uri = FileProvider.getUriForFile(
                        activity,
                        "$applicationId.fileprovider",
                        file
                    )
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.setType("image/png")
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "")
                    // Lets the chosen app read and write the content URI without storage
                    // permissions of its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    activity.startActivity(
                        Intent.createChooser(
                            shareIntent,
                            activity.getString(R.string.s_android_utils_share_screenshot)
                        )
                    )
                } else {
                    ToastFactory.makeText(
                        activity,
                        activity.getString(R.string.s_android_utils_impossibile_condividere_screenshot),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    override fun onPreExecute() {
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            progressDialog = ProgressDialog.show(
                activity,
                null,
                activity.getString(R.string.s_android_utils_cattura_screenshot),
                true, true, CancelListener(this)
            )


            // Runs on whichever thread calls onBitmap, which here is the UI thread, either below
            // or from ScrollTask posted on the view. Because bitmap is stored before the volatile
            // busy is cleared, the polling thread sees the bitmap once it reads busy as false.
            capturer = ScreenshotCapturer(activity) { bitmap: Bitmap? ->
                this@ShareScreenshotTask.bitmap = bitmap
                busy = false
            }

            // Set before any capture starts, so doInBackground waits however late the callback
            // comes. In the single-capture path, the callback clears it before onPreExecute
            // returns.
            busy = true

            // A null or collected rootView falls back to the window's root view for the search.
            val root: ViewGroup? = rootViewRef.get() ?: capturer!!.container
            // Starts the capture with no slices, capturing on, and lastScrollY at -1, as
            // ScrollTask expects.
            capturer!!.bitmaps.clear()
            capturer!!.capturing = true
            capturer!!.lastScrollY = -1

            // chiudo la tastiera, e attendo che sia effettivamente chiusa
            try {
                val inputManager =
                    capturer!!.activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                val currentBaseView: View? = capturer!!.activity.currentFocus
                if (currentBaseView != null) {
                    inputManager.hideSoftInputFromWindow(currentBaseView.windowToken, 0)
                    // Blocks the UI thread for 100 ms so the keyboard has time to close before the
                    // window is drawn.
                    Thread.sleep(100)
                }
            } catch (ignored: java.lang.Exception) {
            }

            val scrollableView = capturer!!.findScrollableView(root)

            var needsScroll = false

            // Decides whether the content is taller than the view. For a ScrollView 1000 tall with
            // a 1200-tall child and 40 of padding, delta is 240, so it scrolls. A missing or
            // zero-height view is captured once without scrolling.
            if ((scrollableView == null) || (scrollableView.height == 0)) {
                needsScroll = false
            } else if (scrollableView is ScrollView) {
                val height = scrollableView.getHeight()
                val contentHeight = scrollableView.getChildAt(0).height
                val paddingVertical =
                    scrollableView.paddingTop + scrollableView.paddingBottom
                val delta = (contentHeight + paddingVertical) - height

                needsScroll = delta > 0
            } else if (scrollableView is AbsListView) {
                val listView = scrollableView

                if (listView.adapter == null) {
                    needsScroll = false
                } else {
                    // A list needs scrolling unless both its first and its last adapter positions
                    // are visible.
                    val allVisible = (listView.firstVisiblePosition == 0)
                            && (listView.lastVisiblePosition == listView.adapter.count - 1)

                    needsScroll = !allVisible
                }
            } else if (scrollableView is RecyclerView) {
                val recyclerView = scrollableView

                val manager = recyclerView.getLayoutManager()

                if (manager !is LinearLayoutManager) {
                    needsScroll = false
                } else {
                    val itemCount = recyclerView.adapter?.itemCount

                    if (itemCount == null) {
                        needsScroll = false
                    } else {
                        val fullFirst = manager.findFirstCompletelyVisibleItemPosition()
                        val fullLast = manager.findLastCompletelyVisibleItemPosition()
                        // Uses completely visible positions, so a partly cut first or last item is
                        // enough to trigger scrolling.
                        needsScroll = !((fullFirst == 0) && (fullLast == (itemCount - 1)))
                    }
                }
            } else if (scrollableView is WebView) {
                // A WebView is always scrolled, since its content height is never compared.
                needsScroll = true
            } else if (scrollableView is NestedScrollView) {
                val height = scrollableView.getHeight()
                val contentHeight = scrollableView.getChildAt(0).height
                val paddingVertical =
                    scrollableView.paddingTop + scrollableView.paddingBottom
                val delta = (contentHeight + paddingVertical) - height

                needsScroll = delta > 0
            } else {
                needsScroll = false
            }

            if (needsScroll) {
                if (scrollableView == null) {
                    capturer!!.listener.onBitmap(null)
                } else {
                    // scorro fino in cima
                    if (scrollableView is ScrollView) {
                        scrollableView.fullScroll(View.FOCUS_DOWN)
                        scrollableView.scrollTo(0, 0)
                    } else if (scrollableView is AbsListView) {
                        scrollableView.post(UiRunnable(scrollableView))
                    } else if (scrollableView is RecyclerView) {
                        val recyclerView = scrollableView
                        val layoutManager = recyclerView.getLayoutManager()
                        if (layoutManager is LinearLayoutManager) {
                            // Brings item 0 to the top with no offset.
                            layoutManager.scrollToPositionWithOffset(0, 0)
                        }
                    } else if (scrollableView is WebView || scrollableView is NestedScrollView) {
                        scrollableView.scrollTo(0, 0)
                    }


                    val time = SystemClock.uptimeMillis()
                    // Starts a synthetic drag at the view's centre. The following move by the
                    // touch slop carries the gesture past the view's drag threshold, so the later
                    // small moves scroll it.
                    val event = MotionEvent.obtain(
                        time,
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN,
                        scrollableView.width / 2f,
                        scrollableView.height / 2f,
                        0
                    )

                    scrollableView.dispatchTouchEvent(event)

                    event.setAction(MotionEvent.ACTION_MOVE)
                    val touchSlop = ViewConfiguration.get(scrollableView.context).scaledTouchSlop
                    event.setLocation(event.x, event.y - touchSlop) // Aggiungi scostamento verticale
                    scrollableView.dispatchTouchEvent(event)

                    // ScrollTask measures the drag from this y, which already includes the slop
                    // offset, and keeps changing this same event.
                    val startY = event.y.toInt()

                    // ScrollTask steps 10 pixels every 16 ms, starting 16 ms from now, on the
                    // view's UI thread.
                    scrollableView.postDelayed(
                        ScrollTask(
                            capturer!!, scrollableView, startY, event, 10,
                            16
                        ), 16
                    )
                }
            } else {

                // The content fits, so one capture of the whole window is delivered at once, which
                // clears busy.
                val bitmapFirst = capturer!!.captureView()
                capturer!!.listener.onBitmap(bitmapFirst)
            }
        }
    }

}
