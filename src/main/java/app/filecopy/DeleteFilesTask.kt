/*
 * Deletes a list of remote paths over SFTP and then returns a new listing of the folder that held
 * the last path. doInBackground connects and opens an SFTP client, installing the server if the
 * channel ends early. It then calls deleteRecursive on each path, which walks directories depth
 * first and collects each path it could not remove in failedPaths. onPostExecute turns a non-empty
 * failedPaths into a PathsNotDeletedAction before the base class hands the items and result to the
 * callback.
 */
package app.filecopy

import android.app.Activity
import app.contextmenu.Device
import app.purchase.MessageBase
import app.sftp.PathsNotDeletedAction
import app.sftp.PermissionError
import app.sftp.SftpClient
import filemanager.FileItem
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.connection.ConnectionException
import net.schmizz.sshj.sftp.FileMode
import java.io.File

class DeleteFilesTask(activity: Activity,
                      device: Device,
                      val paths: List<String>,
                      val showHidden: Boolean,
                      callback: ItemsCallback?
) : RemoteTask(activity, device,
        activity.getString(R.string.cancellazione_files), callback) {
    /**
     * Filled on the background thread by deleteRecursive and read in onPostExecute after it
     * finishes. A folder can appear here along with the children that blocked its removal.
     */
    val failedPaths = mutableListOf<String>()

    override fun onPostExecute(result: List<FileItem>?) {
        if (failedPaths.isNotEmpty()) {
            // Replaces result only when something failed. Connection errors return before any
            // deletion, so failedPaths is empty in that case and their error is kept.
            this.result = PathsNotDeletedAction(failedPaths)
        }
        super.onPostExecute(result)
    }

    fun deleteRecursive(sftp: SftpClient, path: String) {
        val attributes = sftp.getAttributes(path)

        if (attributes == null) {
            failedPaths.add(path)
            return
        }

        val fileType = attributes.mode.type

        // Any type other than a regular file or a directory, such as a symbolic link, is not
        // deleted and is recorded as failed.
        when (fileType) {
            FileMode.Type.REGULAR -> {
                val format = activityRef.get()?.getString(R.string.eliminazione_in_corso,
                        File(path).name)
                publishProgress(format)

                val deleted = sftp.deleteFile(path)
                if (!deleted) {
                    failedPaths.add(path)
                }
            }

            FileMode.Type.DIRECTORY -> {
                // Children are listed with hidden entries included so the folder is fully emptied
                // before removeDirectory, which runs only after the recursion returns.
                sftp.listFiles(path, true).map { it.path }.forEach { deleteRecursive(sftp, it) }

                val deleted = sftp.removeDirectory(path)
                if (!deleted) {
                    failedPaths.add(path)
                }
            }

            else -> {
                /* Non gestito */
                failedPaths.add(path)
            }
        }
    }

    override fun doInBackground(vararg params: Any?): List<FileItem>? {
        val error = connect()

        if (error != null) {
            result = error
            return null
        }

        var sftp: SftpClient? = null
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
            // Elimina ricorsivamente tutti i file e cartelle
            paths.forEach { path -> deleteRecursive(it, path) }

            var filesList: List<FileItem>? = null

            if (paths.isNotEmpty()) {
                // Elenca i file della cartella che conteneva l'ultimo percorso
                val prefix = File(paths.last()).parent ?: ""
                filesList = it.listFiles(prefix, showHidden)
            }

            it.close()
            return filesList
        }

        return null
    }
}
