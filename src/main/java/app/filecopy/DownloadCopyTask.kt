/*
 * Scans remote items over SFTP before a download into a storage-access tree. doInBackground opens
 * an SFTP client the same way as the upload path. It then totals bytes and files under the
 * selected items and marks those whose name already exists in the matching destination folder.
 * Next it compares the total with the free space of the volume behind destUri and fails with
 * EmptyMessage when the total does not fit. skipAnalysis is always false here, so any conflicts
 * found go through the overwrite dialog before startCopy starts the download service.
 */
package app.filecopy

import android.app.Activity
import android.net.Uri
import android.provider.DocumentsContract
import android.system.Os
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import app.contextmenu.Device
import app.purchase.EmptyMessage
import app.purchase.MessageBase
import app.sftp.PermissionError
import app.sftp.SftpClient
import filemanager.FileItem
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceDownload
import net.schmizz.sshj.connection.ConnectionException

/**
 * AsyncTask che raccoglie i file da copiare in download dal dispositivo remoto (SFTP).
 * Avvia quindi il servizio [CopyServiceDownload] per la copia vera e propria.
 */
class DownloadCopyTask(
    activity: Activity,
    dispositivo: Device,
    val files: List<FileItem>,
    val destUri: Uri,
    copyHandler: CopyHandler
) : CopyTask(activity, dispositivo, false, destUri.toString(), copyHandler) {

    val sshManager = SSHManager.getInstance(dispositivo)

    override fun startCopy(result: CopyResult, actions: Map<String, Int>) {
        // Silent no-op when a transfer session is already running; the same happens when the
        // activity is gone.
        if (TransferSession.isRunning) return
        val act = activityRef.get() ?: return
        val intent = TransferSession.buildIntent(
            act, CopyServiceDownload::class.java, device,
            files.map { it.path }, destUri.toString(),
            actions, result.bytes, result.count, isMove, copyHandler
        )
        try {
            ContextCompat.startForegroundService(act, intent)
        } catch (e: Exception) {
            e.printStackTrace()
            reportError(MessageBase(e.message))
        }
    }

    /**
     * dest is the destination folder for the current remote level, or null when it does not exist.
     * In that case nothing below it counts as a conflict. Example: a remote folder "photos"
     * containing "a.jpg", where dest has no "photos" entry; findFile returns null, so a.jpg is
     * counted but never listed as existing.
     */
    private fun collectFiles(sftp: SftpClient, files: List<FileItem>, dest: DocumentFile?): CopyResult {
        var count = 0
        var bytes = 0L
        val paths = mutableListOf<String>()
        for (file in files) {
            if (!file.isDirectory) {
                bytes += file.size
                count++
                if (dest?.findFile(file.name) != null) paths.add(file.path)
            } else {
                val list = sftp.listFiles(file.path, true)
                val sub = collectFiles(sftp, list, dest?.findFile(file.name))
                bytes += sub.bytes
                count += sub.count
                paths.addAll(sub.paths)
            }
        }
        return CopyResult(bytes, count, paths)
    }

    override fun doInBackground(vararg params: Any?): Any? {
        var sftpClient: SftpClient?
        try {
            sftpClient = sshManager.openSftp()
        } catch (e: ConnectionException) {
            error = PermissionError(e.message)
            return null
        } catch (e: SSHManager.SFTPEOFException) {
            try {
                sftpClient = SftpServerInstaller(activityRef.get(), sshManager).installAndOpenSftp()
            } catch (ex: Exception) {
                error = MessageBase(ex.message)
                return null
            }
        } catch (e: Exception) {
            error = MessageBase(null)
            return null
        }

        if (sftpClient == null) {
            error = MessageBase(null)
            return null
        }

        // Null when the activity is gone, which turns off conflict detection but still keeps the
        // totals.
        val destDir = activityRef.get()?.let { DocumentFile.fromTreeUri(it, destUri) }
        val result = collectFiles(sftpClient, files, destDir)
        sftpClient.close()

        // Free space available on the destination volume
        val docId = DocumentsContract.getTreeDocumentId(destUri)
        // Document URI of the tree root, opened read-only below so fstatvfs can query its volume.
        val docUri = DocumentsContract.buildDocumentUriUsingTree(destUri, docId)
        var spaceBytes: Long? = null
        try {
            val act = activityRef.get()
            val resolver = act?.contentResolver
            val afd = if (act != null && resolver != null) resolver.openFileDescriptor(docUri, "r") else null
            if (afd != null) {
                // use closes the descriptor once fstatvfs returns.
                val stat = afd.use { Os.fstatvfs(it.fileDescriptor) }
                // Free blocks available to unprivileged callers times block size. Example: 1,000 ×
                // 4,096 = 4,096,000 bytes, so a scan total of 4,096,000 fails.
                spaceBytes = stat.f_bavail * stat.f_bsize
            }
        } catch (_: Exception) {
        }
        // Free space that could not be read (common for SAF providers) is not checked. Because the
        // comparison is >=, the total must be strictly below the free space.
        if (spaceBytes != null && result.bytes >= spaceBytes) {
            // EmptyMessage marks the out-of-space case, and onPostExecute passes it to
            // reportError.
            error = EmptyMessage()
            return null
        }
        return result
    }
}
