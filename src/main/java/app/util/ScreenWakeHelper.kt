/*
 * Sets or clears the window's keep-screen-on flag; acquire and release must be paired, and a null
 * activity or window is ignored.
 */
package app.util

import android.app.Activity
import android.view.WindowManager

/**
 * Tiene lo schermo acceso durante le operazioni lunghe.
 */
object ScreenWakeHelper {
    @JvmStatic
    fun acquire(activity: Activity?) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @JvmStatic
    fun release(activity: Activity?) {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
