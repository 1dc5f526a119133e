/*
 * Reads a boolean stored under preferenceKey. When it is true, the callback receives true at once;
 * otherwise a dialog listing the packages is shown, and its OK and Cancel buttons are handled by
 * ClickAction and DialogClickListener with the same callback.
 */
package app.sftp

import android.app.Activity
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import app.dialog.DialogClickListener
import app.util.ClickAction
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Dialog per concedere i permessi all'installazione dei pacchetti software.
 */
class InstallPermissionDialog(
    val activity: Activity,
    val preferenceKey: String,
    val packages: List<String>
) {
    val preferences = PreferenceManager.getDefaultSharedPreferences(activity)

    fun requestPermission(callback: (Boolean) -> Unit) {
        val requestPermission = preferences.getBoolean(preferenceKey, false)

        // A finishing or destroyed activity cannot show a dialog, so in that case the callback is
        // never called.
        if (activity.isFinishing || activity.isDestroyed)
            return

        if (requestPermission) {
            callback(true)
        } else {
            val builder = AlertDialog.Builder(activity)
            // The prompt is the localized text, a blank line, then one bullet line per package,
            // e.g. "• i2c-tools".
            val message = builder.context.getString(R.string.msg_permessi_installazione_pacchetti) + "\n\n" +
                    packages.joinToString("\n") { "• $it" }
            builder.run {
                setMessage(message)
                setPositiveButton(android.R.string.ok, ClickAction(this@InstallPermissionDialog, callback))
                setNegativeButton(android.R.string.cancel, DialogClickListener(callback))
                create()
            }.show()
        }
    }
}
