/*
 * Checks on a background thread whether a passphrase unlocks a stored private key, and reports
 * true or false to a listener. onPreExecute shows a loading dialog if the activity is still
 * reachable. doInBackground tries to load the key with the passphrase. onPostExecute closes the
 * dialog and then calls the listener on the UI thread.
 */
package keys

import android.app.Activity
import android.os.AsyncTask
import app.terminal.LoadingDialog
import net.schmizz.sshj.userauth.password.PasswordUtils
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference

class KeyCheckTask(
    activity: Activity?,
    private val key: PrivateKeyData,
    private val passphrase: String,
    var listener: KeyCheckListener?
) : AsyncTask<Void?, Void?, Boolean?>() {

    private var progressDialog: LoadingDialog? = null

    /**
     * Held weakly, so when the activity is gone onPreExecute shows no dialog.
     */
    private val activityRef = WeakReference(activity)

    interface KeyCheckListener {
        fun onResult(isValid: Boolean)
    }
    override fun doInBackground(vararg params: Void?): Boolean {
        var isValid = false
        try {
            val chars = passphrase.toCharArray()
            // la chiave è valida se con la passphrase si ottiene la chiave privata
            if (key.sshClient.loadKeys(key.toString(), null, PasswordUtils.createOneOff(chars)).private != null) {
                isValid = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isValid
    }

    override fun onPostExecute(result: Boolean?) {
        try {
            if ((progressDialog != null) && (progressDialog!!.isShowing)) {
                progressDialog!!.dialog.dismiss()
            }
        } catch (ignored: IllegalArgumentException) {
        }
        // doInBackground always returns a non-null Boolean, so the !! holds; after cancellation
        // AsyncTask skips this method.
        listener?.onResult(result!!)
    }

    override fun onPreExecute() {
        val activity = activityRef.get()
        if (activity != null) {
            progressDialog = LoadingDialog.show(
                activity,
                R.string.verifica_chiave
            )
        }
    }

}
