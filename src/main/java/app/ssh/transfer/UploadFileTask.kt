/*
 * Background task that saves edited text. It writes content to localFile and, unless that is the
 * destination itself, uploads it over SFTP beside the destination as a .tmp file, copies
 * ownership, deletes the original and renames the upload into place. onPreExecute shows a loading
 * dialog and keeps the screen awake, and onPostExecute undoes both, shows a toast with the outcome
 * and notifies the listener. Any local write, connection or transfer error makes the task return
 * false, and it does nothing if the activity is gone or finishing.
 */
package app.ssh.transfer

import android.app.Activity
import android.os.AsyncTask
import android.widget.Toast
import app.sftp.HostKeyStore
import app.sftp.SftpClient
import app.terminal.LoadingDialog
import app.terminal.ToastUtils
import app.util.ScreenWakeHelper
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.lang.ref.WeakReference

class UploadFileTask(
    activity: Activity,
    /** Tmp local file, from the perspective of the ssh client (local is the android device).
     * It's used for writing the new content into. */
    val localFile: File?,
    /** Original remote file, from the perspective of the ssh client (local is the android device). */
    val destinationFile: File,
    val content: String?,
    val sshManager: SSHManager,
    val listener: Listener?
) : AsyncTask<Void, Void, Boolean>() {

    /**
     * Created in onPreExecute and dismissed in onPostExecute; it stays null if the activity was
     * already gone.
     */
    var progressDialog: LoadingDialog? = null
    val weakActivity = WeakReference(activity)
    val hostKeyStore = HostKeyStore(activity)

    override fun onPostExecute(success: Boolean) {
        // Releases the wake state taken in onPreExecute, whatever the result.
        ScreenWakeHelper.release(weakActivity.get())

        try {
            // A dismiss that throws IllegalArgumentException is swallowed so the result is still
            // reported.
            progressDialog?.let { if (it.isShowing) it.dialog.dismiss() }
        } catch (ignored: IllegalArgumentException) {
        }

        // If the activity is gone or finishing, neither the toast nor the listener is triggered.
        weakActivity.get()?.takeIf { !it.isFinishing }?.let { activity ->
            if (success) {
                val toast = ToastUtils.makeTextToast(
                    activity,
                    activity.getString(R.string.file_salvato),
                    Toast.LENGTH_LONG
                )
                toast.show()
            } else {
                val toast = ToastUtils.makeTextToast(
                    activity,
                    activity.getString(R.string.errore_salvataggio),
                    Toast.LENGTH_LONG
                )
                toast.show()
            }
            listener?.onUploaded(success)
        }
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        // Bails out early when the activity is gone or finishing, so nothing is written or
        // uploaded.
        weakActivity.get()?.takeIf { !it.isFinishing } ?: return false
        if (localFile == null || content == null) return false

        var printWriter: PrintWriter? = null
        var fos: FileOutputStream? = null
        var error: String? = null

        try {
            fos = FileOutputStream(localFile)
            printWriter = PrintWriter(fos)
            printWriter.print(content)
            // PrintWriter does not throw on write failures; checkError flushes and reports whether
            // one happened.
            if (printWriter.checkError()) {
                error = "Error writing local file"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            error = e.message
        } finally {
            printWriter?.close()
            try {
                fos?.close()
            } catch (ignored: Exception) {
            }
        }

        // local file
        if (error != null) return false

        // remote file
        try {
            // File equality compares paths, so when the edited file is the destination itself, the
            // local write above is the whole save.
            if (localFile == destinationFile) {
                return true
            }
            if (!sshManager.isConnected) {
                // A non-null return from connect is an error, and the save fails.
                if (sshManager.connect(hostKeyStore.loadHostKeys()) != null) {
                    return false
                }
            }
            var output = false
            // Sits next to the target, for example /home/pi/a.txt becomes /home/pi/a.txt.tmp.
            val tmpFile = File(destinationFile.parent, destinationFile.name + ".tmp")

            var sftpClient: SftpClient? = null
            try {
                try {
                    sftpClient = sshManager.openSftp()
                } catch (eofException: SSHManager.SFTPEOFException) {
                    // An EOF while opening SFTP leads to installing the server and opening the
                    // client through the installer.
                    sftpClient = SftpServerInstaller(weakActivity.get(), sshManager).installAndOpenSftp()
                }

                sftpClient?.let { client ->
                    if (!client.uploadFile(localFile, tmpFile.absolutePath)) {
                        throw Exception("File not uploaded")
                    }

                    // Ownership is copied from the original onto the upload while the original
                    // still exists, before it is deleted.
                    client.copyOwnership(destinationFile.absolutePath, tmpFile.absolutePath)
                    // The original is removed first so the rename does not run into an existing
                    // file at the destination path.
                    client.deleteFile(destinationFile.absolutePath)
                    val renamed = client.rename(tmpFile.absolutePath, destinationFile.absolutePath)
                    // After a successful rename this path no longer exists. After a failed rename
                    // the upload is kept, because the original has already been deleted.
                    if (renamed) {
                        client.deleteFile(tmpFile.absolutePath)
                    }
                    if (!renamed) {
                        throw Exception("File not renamed")
                    }
                }
                // Reached only when the upload and rename went through without an exception.
                output = true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closes the client on both success and failure.
                sftpClient?.close()
            }
            return output
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * The screen is kept awake only while the activity exists; onPostExecute releases it.
     */
    override fun onPreExecute() {
        weakActivity.get()?.let { activity ->
            progressDialog = LoadingDialog.show(activity, R.string.salvataggio_in_corso)
            ScreenWakeHelper.acquire(weakActivity.get())
        }
    }

    interface Listener {
        fun onUploaded(success: Boolean)
    }
}
