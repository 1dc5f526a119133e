/*
 * Prepares the remote host for webcam capture: in the background it connects through SshSetupTask
 * and then installs the fswebcam package. The listener hears onPrepare first and onCaptureResult
 * last. A null result means that connect and installPackage both returned no message, or that the
 * task was cancelled.
 */
package app.camera

import android.content.Context
import app.purchase.MessageBase
import app.sftp.SshSetupTask
import app.sftp.ProgressListener
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R

class WebcamCaptureTask(context: Context, sshManager: SSHManager,
                                 autoConnect: Boolean, listener: WebcamCaptureListener?):
    SshSetupTask<Void?, Any?>(context, sshManager, autoConnect, listener) {

    interface WebcamCaptureListener: ProgressListener {
        fun onPrepare()
        fun onCaptureResult(message: MessageBase?)
    }

    /**
     * The inherited listener viewed as a WebcamCaptureListener; it is null when none was given.
     */
    private val captureListener get() = listener as WebcamCaptureListener?

    override fun doInBackground(vararg params: Void?): Any? {
        return try {
            if (isCancelled) return null

            var response: MessageBase? = connect()

            if (response == null) {
                if (isCancelled) return null
                response = installPackage("fswebcam")
                if (response == null) return null
            }

            return response
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception is turned into a MessageBase carrying its text, so onCaptureResult
            // still receives an error.
            MessageBase(e.message)
        }
    }

    override fun onPreExecute() {
        super.onPreExecute()
        captureListener?.onPrepare()
        publishResource(R.string.attesa_configurazione)
    }

    override fun onPostExecute(result: Any?) {
        val messaggio = result as MessageBase?
        captureListener?.onCaptureResult(messaggio)
    }

}
