package telnodor

import android.content.Intent
import android.os.Bundle

/** Tasker plug-in extras: the host's capability flags and the requested timeout. */
object FormatUtils {

    /** True when the host's capability flags in [extras] include [flag]. */
    fun hasFlag(extras: Bundle?, flag: Int): Boolean =
        (extras?.getInt("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", 0) ?: 0) and flag != 0

    object Timeout {
        /** Asks the host to wait up to [timeoutMs] milliseconds for the result. */
        fun setTimeout(resultIntent: Intent, timeoutMs: Int) {
            resultIntent.putExtra("net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT", timeoutMs)
        }
    }
}
