package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs what is due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Runs the main looper until [check] holds, while background work (SSH tasks, copy services) goes
 * on; false if it still doesn't hold after [ms].
 */
fun waitFor(ms: Long = 30000, check: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) { idle(); if (check()) return true; Thread.sleep(50) }
    return check()
}
