/*
 * Background task that copies one remote file over SFTP into the app cache and then streams its
 * text to a TextEditorView. doInBackground connects if needed, opens SFTP (installing the server
 * after an EOF), rejects oversized files, downloads to a cache file and publishes 8192-character
 * chunks, which onProgressUpdate appends on the UI thread. Cancellation is checked between steps
 * and ends the task with false, and onCancelled also disconnects the SSH manager. onPostExecute
 * hands the remote file, the temp file and the result to the callback.
 */
package app.ssh.transfer

import android.app.Activity
import android.os.AsyncTask
import android.os.TransactionTooLargeException
import app.sftp.HostKeyStore
import app.sftp.SftpClient
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.Bratatix.raspcontroller.views.TextEditorView
import it.ettoregallina.raspcontroller.huawei.R
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference

class DownloadFileTask(
    activity: Activity,
    /** remote file from the perspective of the ssh client (local is the android device) */
    val remoteFile: File,
    val sshManager: SSHManager,
    view: TextEditorView,
    var callback: Callback?
) : AsyncTask<Void, String, Boolean>() {

    companion object

    /**
     * Built from the activity at construction; its stored host keys are passed to connect when no
     * connection is open yet.
     */
    val hostKeyStore: HostKeyStore = HostKeyStore(activity)

    /**
     * Set in the background only after attributes are read; it stays null if the task fails
     * earlier, and onPostExecute passes it on as is.
     */
    var tempFile: File? = null
    /**
     * Weak references keep the task from holding the activity and view alive; every get() may
     * return null and is null-checked before use.
     */
    val weakActivity = WeakReference(activity)
    val weakView = WeakReference(view)

    /**
     * Runs on the UI thread for each publishProgress call in doInBackground, which always passes
     * exactly one chunk.
     */
    override fun onProgressUpdate(vararg values: String?) {
        super.onProgressUpdate(*values)
        try {
            weakView.get()?.append(values[0])
        } catch (e: TransactionTooLargeException) {
            e.printStackTrace()
        }
    }

    /**
     * Cancellation drops the SSH connection as well, so a later task has to connect again.
     */
    override fun onCancelled() {
        super.onCancelled()
        sshManager.disconnect()
    }

    override fun onPostExecute(success: Boolean) {
        super.onPostExecute(success)
        callback?.onDownloaded(remoteFile, tempFile, success)
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        var inputStream: InputStream? = null
        var sftpClient: SftpClient? = null
        try {
            // connection
            if (!sshManager.isConnected) {
                // the status goes to the wait view: published progress is file text
                weakActivity.get()?.let { a -> a.runOnUiThread { callback?.showMessage(a.getString(R.string.connessione)) } }
                // connect returns an error object rather than throwing; the connection state is
                // checked again and the error's message goes into the exception, which the catch
                // below turns into false.
                val error = sshManager.connect(hostKeyStore.loadHostKeys())
                if (!sshManager.isConnected) throw Exception(error?.getMessage())
            }
            if (isCancelled) return false

            // download
            try {
                sftpClient = sshManager.openSftp()
            } catch (e: SSHManager.SFTPEOFException) {
                // An EOF while opening SFTP is treated as a missing server: the installer sets it
                // up and opens the client instead.
                sftpClient = SftpServerInstaller(weakActivity.get(), sshManager).installAndOpenSftp()
            }

            if (isCancelled) return false

            // With a null client the download is skipped and tempFile stays null, so reading it
            // below throws and the task ends with false.
            val client = sftpClient
            if (client != null) {
                val attributes = client.getAttributes(remoteFile.absolutePath)
                    ?: throw Exception("Unable to read attributes")

                // Remote files whose size is over 300_000 are rejected before any
                // transfer.
                if (attributes.size > 300_000L) {
                    throw Exception("File too large")
                }

                // The cache file takes the remote file's name, so downloading another file with
                // the same name overwrites it.
                tempFile = weakActivity.get()?.cacheDir?.let { cacheDir ->
                    File(cacheDir, remoteFile.name)
                } ?: throw Exception("Weak activity is null")

                if (!client.download(remoteFile.absolutePath, tempFile!!)) {
                    throw Exception("File not downloaded")
                }
            }

            // Throwing rather than returning routes cancellation through the catch, so the result
            // is false.
            if (isCancelled) throw InterruptedException()

            // visualization
            inputStream = tempFile!!.inputStream()
            // Kotlin's reader() decodes the bytes as UTF-8 by default.
            val reader = inputStream.reader()
            val buffer = CharArray(8192)
            // The loop ends once the decoded text has been read to its end.
            while (true) {
                if (isCancelled) throw InterruptedException()
                val read = reader.read(buffer)
                if (read < 0) break
                publishProgress(String(buffer, 0, read))
                // Pauses 200 ms between 8192-character chunks. For example, a 300,000-character
                // file is 37 chunks, about 7.4 s.
                Thread.sleep(200)
            }
            return true
        } catch (e: Exception) {
            // Every failure, cancellation included, lands here and the method falls through to
            // return false.
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (ignored: IOException) {
            }
            sftpClient?.close()
        }
        return false
    }

    /**
     * Shows the reading status before the background work starts; nothing is shown if the activity
     * is already gone.
     */
    override fun onPreExecute() {
        weakActivity.get()?.let { activity ->
            callback?.showMessage(activity.getString(R.string.lettura))
        }
    }

    /**
     * onDownloaded is called once, on the UI thread, only when the task was not cancelled.
     */
    interface Callback {
        fun onDownloaded(remoteFile: File, tempFile: File?, success: Boolean)
        /** Called in case of message */
        fun showMessage(message: String?)
    }
}
