/*
 * Runs a capture command on the remote host over SSH, then fetches the resulting image file by
 * SFTP into memory and decodes it into a Bitmap on a background thread. Download progress flows
 * from CaptureStreamFactory through publish into onProgressUpdate, which updates the dialog opened
 * in onPreExecute. A connection or command error is kept in messaggio and passed to the callback
 * together with the bitmap in onPostExecute. Cancelling from the dialog disconnects SSH and ends
 * in onCancelled instead.
 */
package app.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.HostKeyStore
import app.sftp.SftpClient
import app.terminal.ButtonListener
import app.terminal.TerminalProgressDialog
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference

class CaptureTask(context: Context, private val sshManager: SSHManager,
                       private val comando: String,
                       var callback: CaptureCallback?): AsyncTask<Void?, Int?, Bitmap?>() {

    /**
     * Held weakly so the background task does not keep an Activity alive; onPreExecute shows no
     * dialog if the context is gone.
     */
    private val contextWR = WeakReference(context)
    private val hostKeyStore = HostKeyStore(context)
    private var progressDialog: TerminalProgressDialog? = null
    private var messaggio: MessageBase? = null

    override fun doInBackground(vararg params: Void?): Bitmap? {
        if (isCancelled) return null

        if (!sshManager.isConnected) {
            // A non-null message from connect marks failure: it is kept for onPostExecute, and the
            // task yields no bitmap.
            val messaggioConnessione = sshManager.connect(hostKeyStore.loadHostKeys())
            if (messaggioConnessione != null) {
                messaggio = messaggioConnessione
                return null
            }
        }

        if (isCancelled) return null

        val risposta = sshManager.execute(comando)
        // A null response, or one without the expected success flag, stops the task here, before
        // any SFTP channel is opened.
        if (risposta == null || !risposta.hasCorrectResponse) {
            messaggio = GenericError("Error sending command: $comando")
            return null
        }

        var bitmap: Bitmap? = null
        var sftp: SftpClient? = null

        try {
            sftp = try {
                // Try to directly open the SFTP channel
                sshManager.openSftp()
            } catch (ignored: SSHManager.SFTPEOFException) {
                // If it fails, go through the SFTP server installer
                val sub = SftpServerInstaller(contextWR.get(), sshManager)
                sub.installAndOpenSftp()
            }
        }
        catch (ignored: Exception) {
        }

        // If opening SFTP threw anything, sftp stays null and the task returns null without
        // setting messaggio, so the callback gets null for both arguments.
        if (sftp != null) {
            try {
                val outputStream = ByteArrayOutputStream()
                sftp.setProgressListener(CaptureStreamFactory(this))
                // The image is read from captureFile after comando has run; ByteArrayFileSink
                // collects the bytes while CaptureStreamFactory reports progress.
                sftp.downloadTo(captureFile.absolutePath, ByteArrayFileSink(outputStream))
                val array = outputStream.toByteArray()
                bitmap = BitmapFactory.decodeByteArray(array, 0, array.size)
                // The remote file is deleted only if the download did not throw, so a failed
                // transfer leaves it in place.
                sftp.deleteFile(captureFile.absolutePath)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    sftp.close()
                } catch (ignored: Exception) {}
            }
        }

        return bitmap
    }

    override fun onPreExecute() {
        val context = contextWR.get()
        if (context != null && context is Activity) {
            // A long press disconnects SSH and cancels the task; with cancel(true), AsyncTask runs
            // onCancelled rather than onPostExecute.
            val longClick = ButtonListener {
                sshManager.disconnect()
                cancel(true)
            }
            val progress = TerminalProgressDialog(
                context, context.getString(R.string.cattura), longClick)
            progress.dialog.show()
            progressDialog = progress
        }
    }

    fun publish(vararg progress: Int?) {
        publishProgress(*progress)
    }

    override fun onProgressUpdate(vararg values: Int?) {
        progressDialog?.let {
            if (it.dialog.isShowing) {
                // values[0] is the file length and values[1] the bytes sent. Example: 2000 and 500
                // set max to 2000, show 25 percent and "500/2000". A length of 0 switches the bar
                // to indeterminate, and a negative length keeps the old max.
                if (values[0]!! >= 0) {
                    it.max = values[0]!!
                    it.progress.isIndeterminate = values[0]!! <= 0
                    it.progress.max = values[0]!!
                }
                if (values[1]!! <= it.max) {
                    it.progress.progress = values[1]!!
                    val percentuale = if (it.max > 0) values[1]!! * 100 / it.max else 0
                    it.percentageTextView.text = String.format("%s%s", percentuale, it.percentageSymbol)
                    it.progressTextView.text = String.format("%s/%s", values[1], it.max)
                }
            }
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        // An IllegalArgumentException from dismissing is swallowed, so the callback below still
        // runs.
        try {
            progressDialog?.let {
                if (it.dialog.isShowing) it.dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) { }
        callback?.onResult(result, messaggio)
        super.onPostExecute(result)
    }

    override fun onCancelled() {
        try {
            progressDialog?.let {
                if (it.dialog.isShowing) it.dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) { }
        callback?.onCancel()
        super.onCancelled()
    }

    companion object {
        @JvmField
        val captureFile = File("/tmp", "Capture.jpg")
    }
}
