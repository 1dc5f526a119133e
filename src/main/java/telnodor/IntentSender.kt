package telnodor

import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Tells the host that a plug-in action has finished. */
object IntentSender {

    /**
     * Sends the host's completion intent (carried by [fireIntent]) with [resultCode] and the
     * variables [vars]. Does nothing when the host sent no completion intent.
     */
    fun sendResult(context: Context, fireIntent: Intent, resultCode: Int, vars: Bundle?) {
        val uri = fireIntent.getStringExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT") ?: return
        val completion = try {
            Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        completion.putExtra("net.dinglisch.android.tasker.extras.RESULT_CODE", resultCode)
        if (vars != null) completion.putExtra("net.dinglisch.android.tasker.extras.VARIABLES", vars)
        context.sendBroadcast(completion)
    }
}
