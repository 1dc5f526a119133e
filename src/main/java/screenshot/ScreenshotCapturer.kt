/*
 * Captures an activity's window as bitmaps and joins them into one tall image. captureView draws
 * the whole root view, and cropBitmap cuts horizontal bands out of it. ScrollTask appends those
 * bands to bitmaps while it scrolls, and stitchBitmaps then stacks them top to bottom and passes
 * the result, or null, to onCapture through listener. capturing and lastScrollY are shared with
 * ScrollTask and set by ShareScreenshotTask before each capture, and findScrollableView picks the
 * view that ScrollTask will drag.
 */
package screenshot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

internal class ScreenshotCapturer(
    val activity: Activity,
    onCapture: (Bitmap?) -> Unit
) {
    /**
     * Null when the decor view's root is not a ViewGroup, in which case captureView and
     * stitchBitmaps both yield null.
     */
    val container: ViewGroup? = activity.window.decorView.rootView as? ViewGroup
    val bitmaps: MutableList<Bitmap?> = ArrayList()
    var capturing: Boolean = false
    /**
     * Starts at -1, so ScrollTask's first comparison for a ScrollView or WebView never reports the
     * end.
     */
    var lastScrollY: Int = -1
    val listener: BitmapListener = object : BitmapListener {
        override fun onBitmap(bitmap: Bitmap?) {
            onCapture(bitmap)
        }
    }
    internal fun interface BitmapListener {
        fun onBitmap(bitmap: Bitmap?)
    }
    /**
     * The output takes the container's width, and its height is the sum of the slice heights:
     * slices 1200 and 400 tall give a 1600-tall image, with the second drawn from row 1200. Null
     * slices add no height. Each slot is nulled after drawing, so the list keeps its size.
     */
    fun stitchBitmaps() {
        var totalHeight = 0
        for (bitmap in bitmaps) {
            totalHeight += bitmap?.height ?: 0
        }
        val container = container
        if (container == null || container.width == 0 || totalHeight == 0) {
            listener.onBitmap(null)
            return
        }
        val resultBitmap = Bitmap.createBitmap(
            container.width,
            totalHeight, Bitmap.Config.RGB_565
        )
        val canvas = Canvas(resultBitmap)
        canvas.drawColor(Color.WHITE)
        for (i in bitmaps.indices) {
            val chunk = bitmaps[i]
            if (chunk != null) {
                canvas.drawBitmap(chunk, 0F, 0F, null)
                canvas.translate(0f, chunk.height.toFloat())
            }
            bitmaps[i] = null
        }
        listener.onBitmap(resultBitmap)
    }

    fun captureView(): Bitmap? {
        val container = container ?: return null
        var bitmap: Bitmap? = null
        // Bitmap.createBitmap rejects zero sizes, so a root that is not laid out yet gives null.
        if (container.width != 0 && container.height != 0) {
            bitmap = Bitmap.createBitmap(
                container.width, container.height,
                Bitmap.Config.RGB_565
            )
            val canvas = Canvas()
            canvas.setBitmap(bitmap)
            container.draw(canvas)
        }
        return bitmap
    }

    /**
     * Returns null unless rows offsetTopPx until offsetTopPx+heightPx lie inside the
     * bitmap. For example, height 1000, top 800 and length 300 reaches 1100, so the result is
     * null.
     */
    fun cropBitmap(bitmap: Bitmap?, offsetTopPx: Int, heightPx: Int): Bitmap? {
        if (bitmap == null || heightPx <= 0 ||
            (offsetTopPx >= bitmap.height || offsetTopPx < 0) || (offsetTopPx + heightPx > bitmap.height)
        ) {
            return null
        }
        return Bitmap.createBitmap(
            bitmap,
            0, offsetTopPx, bitmap.width, heightPx
        )
    }

    /**
     * A RecyclerView whose parent is a ViewPager2 does not count, so findScrollableView descends
     * into the pager's current page instead.
     */
    fun isScrollable(view: View): Boolean {
        return (view is ScrollView || view is AbsListView
                || (view is RecyclerView
                && view.parent !is ViewPager2) || view is WebView || view is NestedScrollView)
    }

    /**
     * Searches depth-first and returns the first scrollable view in child order, testing each
     * child before its subtree. For a ViewPager2 whose current page is a ViewGroup, only that page
     * is searched, and its result is returned even if it is null.
     */
    fun findScrollableView(container: ViewGroup?): View? {
        if (container == null) {
            return null
        }
        if (container is ViewPager2) {
            val recyclerView: RecyclerView? = container.getChildAt(0) as? RecyclerView
            if (recyclerView != null) {
                val layoutManager = recyclerView.layoutManager
                val itemView = layoutManager?.findViewByPosition(container.currentItem)
                if (itemView is ViewGroup) {
                    return findScrollableView(itemView)
                }
            }
        }
        if (isScrollable(container)) {
            return container
        }
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (isScrollable(child)) {
                return child
            }
            if (child is ViewGroup) {
                val found = findScrollableView(child)
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }
}
