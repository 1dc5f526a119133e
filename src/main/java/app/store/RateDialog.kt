package app.store

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Asks the user to rate the app. Rate opens the store listing and, like "no thanks", stops
 * further prompts; "later" records the time of the reminder.
 */
class RateDialog(val context: Context, private val appName: String, private val store: Store) {
    val preferences: SharedPreferences = context.getSharedPreferences("appirater_prefs", Context.MODE_PRIVATE)
    var isForceShow = false

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.rate_titolo, appName))
            .setMessage(context.getString(R.string.rate_messaggio, appName))
            .setPositiveButton(R.string.rate_vota) { _, _ ->
                preferences.edit().putBoolean("rateclicked", true).apply()
                store.openOwnStoreListing()
            }
            .setNeutralButton(R.string.rate_ricorda) { _, _ ->
                preferences.edit().putLong("date_reminder_pressed", System.currentTimeMillis()).apply()
            }
            .setNegativeButton(R.string.rate_no_grazie) { _, _ ->
                preferences.edit().putBoolean("dontshow", true).apply()
            }
            .show()
    }
}
