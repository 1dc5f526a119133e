package app.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import app.util.BackupUtils

/**
 * Closing button of a dialog: closes the activity, answers false to a callback, or after a
 * restored backup starts the app again from its launcher screen and ends the process, so that the
 * next start reads the restored preference files instead of the cached ones.
 */
class DialogClickListener private constructor(
    private val activity: Activity?,
    private val callback: ((Boolean) -> Unit)?,
    private val backupUtils: BackupUtils?
) : DialogInterface.OnClickListener {

    constructor(activity: Activity) : this(activity, null, null)

    constructor(callback: (Boolean) -> Unit) : this(null, callback, null)

    constructor(backupUtils: BackupUtils) : this(null, null, backupUtils)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity?.finish()
        callback?.invoke(false)
        backupUtils?.activity?.let {
            val intent = it.packageManager.getLaunchIntentForPackage(it.packageName) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            it.startActivity(intent)
            it.finish()
            Process.killProcess(Process.myPid())
        }
    }
}
