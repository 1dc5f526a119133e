/*
 * Drives a scroll capture by repeatedly dispatching a synthetic ACTION_MOVE that drags the view
 * upward by scrollDistance pixels, reposting itself every scrollDelayMs. Each time the total drag
 * is a whole multiple of the view height, it appends a slice to the capturer's bitmaps. Once the
 * view reports its end, it adds the rows below the last full slice and stitches. The same
 * MotionEvent is changed on every run, so its y always holds the total drag since startY.
 */
package screenshot

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class ScrollTask(
    private val capturer: ScreenshotCapturer,
    private val view: View,
    private val startY: Int,
    private val event: MotionEvent,
    private val scrollDistance: Int,
    private val scrollDelayMs: Long
) : Runnable {

    override fun run() {
        // A cleared capturing flag stops the loop and stitches whatever slices already exist.
        if (!capturer.capturing) {
            capturer.stitchBitmaps()
            return
        }
        Log.d("provadebug", "isScrollAtTheEndOfTheView")
        val reachedEnd = when (view) {
            is NestedScrollView -> {
                Log.d("provadebug", "nested")
                !view.canScrollVertically(1)
            }
            is AbsListView -> {
                Log.d("provadebug", "list")
                // The end is reached when the adapter's last item is visible and its bottom lies
                // within the view.
                view.lastVisiblePosition == view.adapter.count - 1
                        && (view.getChildAt(view.childCount - 1)?.bottom ?: 0) <= view.height
            }
            is RecyclerView -> {
                Log.d("provadebug", "recicler")
                val manager = view.layoutManager as? LinearLayoutManager
                if (manager == null) {
                    true
                } else {
                    val itemCount = view.adapter?.itemCount
                    if (itemCount == null) {
                        true
                    } else {
                        manager.findLastCompletelyVisibleItemPosition() == itemCount - 1
                    }
                }
            }
            is ScrollView, is WebView -> {
                Log.d("provadebug", "scrollY=${view.scrollY}, lastScrollY=${capturer.lastScrollY}}")
                // la fine è raggiunta quando lo scroll non avanza più
                if (view.scrollY != capturer.lastScrollY) {
                    capturer.lastScrollY = view.scrollY
                    false
                } else {
                    true
                }
            }
            else -> true
        }
        if (reachedEnd) {
            jscrollEnd()
            return
        }

        val currentY = event.y.toInt()
        val deltaY = currentY - startY
        // deltaY is zero or negative, and Kotlin's % of an exact negative multiple is zero. With
        // height 800, both the first run (deltaY 0) and a drag of 800 capture a slice.
        if (capturer.container != null && deltaY % view.height == 0) {
            jscrollSubRoutine()
        }

        // imposta la nuova posizione dell'evento di scroll e passala al view
        event.setAction(MotionEvent.ACTION_MOVE)
        var yScroll = scrollDistance
        // Shortens the step so the drag lands exactly on the next multiple of the height. With
        // height 800, step 10, startY 400 and 795 already dragged, the remainder is (400+395+10) %
        // 800 = 5, so the step becomes 5 and the drag reaches 800.
        val remainder = (startY - currentY + scrollDistance) % view.height
        if (remainder in 1..<scrollDistance) {
            yScroll = scrollDistance - remainder
        }
        event.setLocation(event.x, event.y - yScroll)
        view.dispatchTouchEvent(event)
        // Reposts the same runnable, so the loop ends only through one of the returns above.
        view.postDelayed(this, scrollDelayMs)
    }

    /**
     * Captures the rows not yet covered. With view top 200, height 800, container 1200 and a 1900
     * drag, fullHeights is 2 and remainingY is 300, so it crops from row 700 with height 500: the
     * last 300 rows of the view plus the 200 below it. Stitching still happens when the crop is
     * null.
     */
    private fun jscrollEnd() {

        val container = capturer.container ?: return
        val currentY = event.y.toInt()
        val deltaY = startY - currentY
        val fullHeights = deltaY / view.height
        val remainingY = deltaY - (fullHeights * view.height)
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val lastFullTopPos = location[1]
        val lastFullBottomPos = lastFullTopPos + view.height
        val lastOffset = lastFullBottomPos - remainingY
        val finalCaptureHeight = (container.height - lastFullBottomPos) + remainingY


        if (finalCaptureHeight > 0) {
            val fullRoot = capturer.captureView()
            val cropped = capturer.cropBitmap(fullRoot, lastOffset, finalCaptureHeight)
            if (cropped != null) {
                capturer.bitmaps.add(cropped)
            }
        }
        capturer.stitchBitmaps()
    }

    /**
     * The first slice spans from the window top to the view's bottom, taking in everything above
     * the view. Later slices take only the view's own rows, found in window coordinates that match
     * the root bitmap. Nothing is added if the capture is null or the band falls outside it.
     */
    private fun jscrollSubRoutine() {
        val fullRoot = capturer.captureView()

        if (fullRoot != null) {
            val location = IntArray(2)
            view.getLocationInWindow(location)

            val cropTop: Int
            val cropHeight: Int

            if (capturer.bitmaps.isEmpty()) {
                // Prima cattura: prendiamo il blocco standard
                cropTop = 0
                cropHeight = location[1] + view.height
            } else {
                // Catture successive: prendiamo l'area dinamica definita dalla vista
                cropTop = location[1]
                cropHeight = view.height
            }

            val croppedBitmap = capturer.cropBitmap(fullRoot, cropTop, cropHeight)
            if (croppedBitmap != null) {
                capturer.bitmaps.add(croppedBitmap)
            }
        }
    }

}
