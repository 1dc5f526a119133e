/*
 * Lists one remote folder over SFTP and delivers the entries to the callback. onPreExecute signals
 * the start through onProgress(null). doInBackground connects and opens an SFTP client, installing
 * the server when opening throws SFTPEOFException. It then lists path with or without hidden
 * entries and closes the client.
 */
package app.filecopy

import android.app.Activity
import app.contextmenu.Device
import app.purchase.MessageBase
import app.sftp.PermissionError
import app.sftp.SftpClient
import filemanager.FileItem
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import net.schmizz.sshj.connection.ConnectionException

class ListFilesTask(activity: Activity,
                    device: Device,
                    val path: String,
                    val showHidden: Boolean,
                    callback: ItemsCallback?
) : RemoteTask(activity, device, null, callback) {

    override fun onPreExecute() {
        if (activityRef.get() == null)
            return

        // Se c'è una callback, comunica che ha iniziato ad ottenere i files
        callback?.onProgress(null)
    }

    override fun doInBackground(vararg params: Any?): List<FileItem>? {
        val error = connect()

        if (error != null) {
            result = error
            return null
        }

        var sftp: SftpClient? = null
        // Each failure to open stores its message in result and returns null, which the base class
        // delivers as an empty list together with that error.
        try {
            sftp = sshManager.openSftp()
        } catch (e: ConnectionException) {
            result = PermissionError(e.message)
            return null
        } catch (e: SSHManager.SFTPEOFException) {
            try {
                sftp = SftpServerInstaller(activityRef.get(), sshManager).installAndOpenSftp()
            } catch (e1: Exception) {
                result = MessageBase(e1.message)
                return null
            }
        } catch (e: Exception) {
            result = MessageBase(e.message)
            return null
        }

        sftp?.let {
            val filesList = it.listFiles(path, showHidden)

            it.close()

            return filesList
        }

        return null
    }
}
