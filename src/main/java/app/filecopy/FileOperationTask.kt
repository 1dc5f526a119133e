/*
 * Creates a folder, creates an empty file or renames a remote path over SFTP, chosen by mode, and
 * returns the refreshed listing of the affected folder. Each operation connects, obtains a client
 * through getSFTP, checks isCancelled between remote steps and closes the client before returning.
 * Failures are reported by storing a MessageBase subclass in result, which RemoteTask passes to
 * the callback along with an empty list.
 */
package app.filecopy

import android.app.Activity
import app.contextmenu.Device
import app.purchase.MessageBase
import app.sftp.CreateDirectoryAction
import app.sftp.CreateFileAction
import app.sftp.DefaultSimpleError
import app.sftp.DeleteFileAction
import app.sftp.EmptyFile
import app.sftp.PermissionError
import app.sftp.SftpClient
import filemanager.FileItem
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import net.schmizz.sshj.connection.ConnectionException
import java.io.File

/**
 * For a rename, basePath is the current path and name is the new full path. For the other modes,
 * name is joined to the folder basePath.
 */
class FileOperationTask(activity: Activity,
                        device: Device,
                        val basePath: String,
                        val name: String,
                        val showHidden: Boolean,
                        callback: ItemsCallback?,
                        val mode: Int
) : RemoteTask(activity, device, null, callback) {
    /**
     * No message text is given, so no dialog is shown. A null progress tells the callback that
     * loading has started; this is skipped when the activity is gone.
     */
    override fun onPreExecute() {
        if (activityRef.get() == null)
            return

        // Se c'è una callback, comunica che ha iniziato ad ottenere i files
        callback?.onProgress(null)
    }

    override fun doInBackground(vararg params: Any?): List<FileItem>? {
        // Any mode other than the two constants means rename.
        return when (mode) {
            MODE_MKDIR -> objectOperation(true)
            MODE_TOUCH -> objectOperation(false)
            else -> renameOperation()
        }
    }

    /**
     * Returns an open client, or null with the reason in result unless the task was cancelled. A
     * ConnectionException does not return at once; it reaches the null check below. A client
     * opened after cancellation is closed there.
     */
    private fun getSFTP(): SftpClient? {
        var sftp: SftpClient? = null
        try {
            sftp = sshManager.openSftp()
        } catch (e: ConnectionException) {
            result = PermissionError(e.message)
        } catch (e: SSHManager.SFTPEOFException) {
            try {
                if (isCancelled) {
                    return null
                }
                sftp = SftpServerInstaller(activityRef.get(), sshManager).installAndOpenSftp()
            } catch (e1: Exception) {
                result = MessageBase(e1.message)
                return null
            }
        } catch (e: Exception) {
            result = MessageBase(e.message)
        }

        // Non si può procedere
        if (isCancelled || sftp == null) {
            sftp?.close()
            return null
        }

        return sftp
    }

    private fun objectOperation(directory: Boolean): List<FileItem>? {
        val error = connect()
        if (error != null) {
            result = error
            return null
        } else if (isCancelled) {
            return null
        }

        val sftp: SftpClient = getSFTP() ?: return null

        // For basePath "/home/pi" and name "docs", the target is "/home/pi/docs".
        val filePath = File(basePath, name)
        val absolutePath = filePath.absolutePath

        // Il file esiste già, c'è qualche errore
        if (sftp?.exists(absolutePath) == true) {
            result = DefaultSimpleError()
            sftp.close()
            return null
        } else if (isCancelled) {
            sftp?.close()
            return null
        }

        val operationOK = if (directory) {
            sftp?.makeDirectory(absolutePath) ?: false
        } else {
            try {
                // The empty file is created by uploading an EmptyFile source to the target path
                // through sshj's file transfer.
                sftp.sftp.fileTransfer.upload(EmptyFile(absolutePath), absolutePath)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        // Controlla la cancellazione prima di eseguire la postExecute!
        if (isCancelled) {
            sftp?.close()
            return null
        }

        // On success the folder basePath is listed again. On failure the action naming the item is
        // stored in result and no list is returned.
        val fileItems = if (operationOK) {
            sftp?.listFiles(basePath, showHidden)
        } else {
            val creationAction = if (directory) {
                CreateDirectoryAction(name)
            } else {
                CreateFileAction(name)
            }
            result = creationAction

            null
        }

        sftp?.close()

        return fileItems
    }

    private fun renameOperation(): List<FileItem>? {
        val error = connect()
        if (error != null) {
            result = error
            return null
        } else if (isCancelled) {
            return null
        }

        val sftp: SftpClient = getSFTP() ?: return null

        // Renaming a path to itself is rejected as an error.
        if (basePath == name) {
            result = DefaultSimpleError()
            sftp.close()
            return null
        } else if (isCancelled) {
            sftp?.close()
            return null
        }

        val fileRenamed = sftp?.rename(basePath, name) ?: false
        if (isCancelled) {
            sftp?.close()
            return null
        }

        // For a new path of "/home/pi/b.txt", "/home/pi" is listed again. A name with no parent
        // lists "/".
        val parentDir = File(name).parent ?: "/"
        val fileItems = if (fileRenamed) {
            sftp?.listFiles(parentDir, showHidden)
        } else {
            val fileName = File(basePath).name
            // The action carries only the file name of the old path, e.g. "a.txt".
            result = DeleteFileAction(fileName)
            null
        }

        sftp?.close()

        return fileItems
    }

    companion object {
        const val MODE_MKDIR = 0
        const val MODE_TOUCH = 1
    }
}
