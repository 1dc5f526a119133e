package app.ads2

import android.content.Context
import android.util.Log

/**
 * Iscrive l'app all'argomento delle notifiche push che corrisponde al piano (free o premium).
 */
class PushMessagingService(private val context: Context, private val freeUser: Boolean) {
    fun start() {
        val topic = if (freeUser) "free" else "premium"
        context.getSharedPreferences("push_messaging", Context.MODE_PRIVATE).edit().putString("topic", topic).apply()
        Log.d("PushMessaging", "Topic: $topic")
    }
}
