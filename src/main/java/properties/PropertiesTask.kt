package properties

import android.app.Activity
import android.os.AsyncTask
import androidx.documentfile.provider.DocumentFile
import app.contextmenu.Device
import app.filecopy.CopyHandler
import app.filecopy.CopyTask
import app.filecopy.CopyToRemoteTask
import app.filecopy.DeleteFilesTask
import app.filecopy.FetchHomeTask
import app.filecopy.FileOperationTask
import app.filecopy.ListFilesTask
import app.filecopy.StatusCallback
import app.purchase.MessageBase
import app.sftp.HostKeyStore
import filemanager.FileAttributes
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.sftp.FileMode
import java.io.File

/**
 * Tiene i task del file manager per un dispositivo, così da poterli annullare insieme, e legge le
 * proprietà di un file remoto.
 */
@Suppress("DEPRECATION")
class PropertiesTask(val activity: Activity, val device: Device) {
    val context get() = activity
    var includeHidden = false
    var listTask: ListFilesTask? = null
    var fetchHomeTask: FetchHomeTask? = null
    var deleteTask: DeleteFilesTask? = null
    var operationTask: FileOperationTask? = null
    var newFileTask: FileOperationTask? = null
    var newFolderTask: FileOperationTask? = null
    var copyTask: CopyTask? = null
    private var attributesTask: AttributesTask? = null

    /** Carica sul Raspberry i documenti locali scelti dall'utente. */
    fun copyFromLocal(files: List<DocumentFile>, destPath: String, cut: Boolean, copyHandler: CopyHandler) {
        CopyToRemoteTask(activity, device, files, destPath, copyHandler, 1).apply {
            isMove = cut
            execute()
            copyTask = this
        }
    }

    /** Legge (lstat) gli attributi del file remoto e li passa alla callback. */
    fun getProperties(path: String, callback: StatusCallback) {
        attributesTask?.callback = null
        attributesTask = AttributesTask(this, path, callback).apply { execute() }
    }

    fun cancelTasks() {
        listOf(listTask, fetchHomeTask, deleteTask, operationTask, newFileTask, newFolderTask, copyTask, attributesTask)
            .forEach { it?.cancel(true) }
    }

    class AttributesTask(private val owner: PropertiesTask, private val path: String, var callback: StatusCallback?) :
        AsyncTask<Void, Void, FileAttributes?>() {
        private var error: MessageBase? = null
        private val hostKeyStore = HostKeyStore(owner.activity)

        override fun onPreExecute() {
            callback?.onProgress(owner.activity.getString(R.string.lettura))
        }

        override fun doInBackground(vararg params: Void?): FileAttributes? {
            val ssh = SSHManager.getInstance(owner.device)
            if (!ssh.isConnected) {
                error = ssh.connect(hostKeyStore.loadHostKeys())
                if (error != null) return null
            }
            try {
                val sftp = try {
                    ssh.openSftp()
                } catch (e: SSHManager.SFTPEOFException) {
                    SftpServerInstaller(owner.activity, ssh).installAndOpenSftp()
                } ?: return null
                val attrs = sftp.getAttributes(path)
                sftp.close()
                if (attrs == null) {
                    error = MessageBase("No such file: $path")
                    return null
                }
                return FileAttributes().apply {
                    file = File(path)
                    // the dialog shows lastModified in seconds
                    permissions = "rwxrwxrwx".mapIndexed { i, c -> if (attrs.mode.permissionsMask and (256 shr i) != 0) c else '-' }.joinToString("")
                    isDirectory = attrs.type == FileMode.Type.DIRECTORY
                    isSymlink = attrs.type == FileMode.Type.SYMLINK
                    size = attrs.size
                    lastModified = attrs.mtime
                }
            } catch (e: Exception) {
                error = MessageBase(e.message)
                return null
            }
        }

        override fun onPostExecute(result: FileAttributes?) {
            callback?.deliverStatus(result, error)
        }
    }
}
