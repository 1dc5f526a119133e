/*
 * Runs the shared lifecycle of a pre-copy scan on an AsyncTask. onPreExecute shows a loading
 * dialog and keeps the screen awake. A subclass's doInBackground then returns a CopyResult or sets
 * error. onPostExecute releases both and decides how to continue: with no conflicts the result
 * goes straight to startCopy, otherwise it goes through an OverwriteDialog whose ConfirmCallback
 * calls startCopy later with the chosen actions. The activity is held weakly, so each UI step
 * first checks that it still exists and is not finishing.
 */
package app.filecopy

import android.app.Activity
import android.os.AsyncTask
import app.contextmenu.Device
import app.purchase.MessageBase
import app.terminal.LoadingDialog
import app.util.ScreenWakeHelper
import filemanager.FileItem
import filemanager.OverwriteDialog
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference

/**
 * Common logic for the three background copy/upload/download AsyncTasks.
 * Subclasses implement file-collection (doInBackground) and service start ([startCopy]).
 */
abstract class CopyTask(
    activity: Activity,
    val device: Device,
    val skipAnalysis: Boolean,
    val destPath: String,
    @JvmField var copyHandler: CopyHandler
) : AsyncTask<Any?, Any?, Any?>() {
    val activityRef: WeakReference<Activity> = WeakReference(activity)
    var progressDialog: LoadingDialog? = null
    var error: MessageBase? = null
    var resultShown: Boolean = false
    var dialogHandler: OverwriteDialog? = null
    var isMove: Boolean = false

    abstract fun startCopy(result: CopyResult, actions: Map<String, Int>)

    override fun onPreExecute() {
        activityRef.get().let { act ->
            if (act != null && !act.isFinishing) {
                progressDialog = LoadingDialog.create(act, act.getString(R.string.preparazione_alla_copia), false, null)
                ScreenWakeHelper.acquire(activityRef.get())
            }
        }
    }

    override fun onPostExecute(result: Any?) {
        val copyResult = result as CopyResult?
        super.onPostExecute(copyResult)
        ScreenWakeHelper.release(activityRef.get())
        try {
            // An IllegalArgumentException from dismiss is swallowed so that error reporting and
            // the dialog flow below still run.
            progressDialog?.let { if (it.isShowing) it.dismiss() }
        } catch (_: IllegalArgumentException) {
        }
        val err = error
        // A null result with no error set still goes to reportError, with a null message.
        if (err != null || copyResult == null) {
            reportError(err)
            return
        }

        activityRef.get().let { act ->
            if (act != null && !act.isFinishing && !resultShown) {
                dialogHandler = OverwriteDialog(
                    owner = act,
                    request = copyResult,
                    callback_ = ConfirmCallback(this)
                )
                // skipAnalysis bypasses the conflict prompts by passing the fixed value 2 to
                // applyResult.
                if (skipAnalysis) {
                    dialogHandler!!.applyResult(2)
                } else if (copyResult.paths.isEmpty()) {
                    startCopy(copyResult, emptyMap())
                } else {
                    dialogHandler?.showNextConflict()
                }
            }
        }
    }

    /**
     * Failures always report an empty path list, and nothing happens if the handler's callback has
     * been collected.
     */
    fun reportError(errorMessage: MessageBase?) {
        copyHandler.callbackRef.get()
            ?.onCopyFinished(false, destPath, emptyList<String?>(), errorMessage)
    }
}
