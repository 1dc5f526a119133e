package security

import android.content.Intent
import android.os.Bundle

/** Guards against intents from other apps whose extras hold classes this app cannot load. */
object IntentScrubber {

    /** Unpacks the extras; unreadable extras are removed. Returns true when they were removed. */
    fun scrub(intent: Intent?): Boolean {
        if (intent == null) return false
        return try {
            intent.extras?.containsKey(null)
            false
        } catch (e: Exception) {
            intent.replaceExtras(null as Bundle?)
            true
        }
    }
}
