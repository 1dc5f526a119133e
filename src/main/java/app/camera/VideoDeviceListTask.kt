/*
 * Lists the devices under /dev whose names look like video0 over SFTP and collects them in
 * devices. doInBackground returns null or an error object, and onPostExecute hands that error and
 * the list to the listener.
 */
package app.camera

import android.content.Context
import app.purchase.MessageBase
import app.purchase.NoUsbCameraFailure
import app.sftp.PermissionError
import app.sftp.ProgressListener
import app.sftp.SftpClient
import app.sftp.SshSetupTask
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.connection.ConnectionException

/**
 * Task che recupera la lista delle videocamere possibili (esempio: video0, video1, ecc)
 */
class VideoDeviceListTask(
    context: Context,
    ssh: SSHManager,
    listener: VideoDeviceListListener?
) : SshSetupTask<Void, Any?>(context, ssh, false, listener) {

    val devices = mutableListOf<String>()

    override fun doInBackground(vararg params: Void): Any? {
        try {
            if (isCancelled) return null
            val conn = connect()
            if (conn != null)
                return conn

            publishResource(R.string.lettura_indirizzi)
            if (isCancelled) return null

            var error: MessageBase? = null
            var sftpClient: SftpClient? = null
            try {
                // If opening SFTP throws SFTPEOFException, the client comes from
                // SftpServerInstaller.installAndOpenSftp instead.
                sftpClient = try {
                    ssh.openSftp()
                } catch (e: SSHManager.SFTPEOFException) {
                    SftpServerInstaller(contextRef.get(), ssh).installAndOpenSftp()
                }

                // Cancellation throws here so that the finally block still closes the client. The
                // generic catch then turns the exception into a MessageBase.
                if (isCancelled) throw InterruptedException()

                // Only names of exactly six characters pass, so video0 to video9 are kept and
                // video10 is skipped.
                sftpClient?.listFiles("/dev/", true)?.apply {
                    devices.addAll(
                        this.filter { file ->
                            // Le webcam sono chiamate "video0", "video1", ecc
                            file.name.startsWith("video") && file.name.length == 6
                        }.map { file ->
                            file.name
                        }
                    )
                }

            } catch (e: ConnectionException) {
                // A ConnectionException is reported as a PermissionError, and any other failure as
                // a MessageBase carrying the exception's message.
                error = PermissionError(e.message)
            } catch (e: Exception) {
                error = MessageBase(e.message)
            } finally {
                sftpClient?.close()
            }
            error?.let { return it }

            // An empty list counts as a failure of its own rather than as success.
            if (devices.isEmpty()) {
                return NoUsbCameraFailure()
            }

            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return MessageBase(e.message)
        }
    }

    /**
     * Both the listener and the result are cast, so a non-null listener must be a
     * VideoDeviceListListener and every non-null result a MessageBase.
     */
    override fun onPostExecute(errorMessage: Any?) {
        (listener as VideoDeviceListListener?)?.onDevicesListed(devices, errorMessage as MessageBase?)
    }

    interface VideoDeviceListListener : ProgressListener {
        fun onDevicesListed(devices: List<String>, error: MessageBase?)
    }
}
