/*
 * Downloads remote files and folders over SFTP into a local folder chosen as a document tree,
 * reading and updating the TransferSession state (paths, pending, completed, transferredCount,
 * running, fileActions, targetPath). onHandleIntent connects through SSHManager with host keys
 * loaded from shared preferences and opens an SFTP session, falling back to SftpServerInstaller
 * when opening hits end-of-stream. It then walks each path with copyRecursive, which mirrors
 * directories as document folders and hands regular files to downloadFile. downloadFile uses
 * getOutputDoc to pick the output document from the per-path action. A stop intent sent to
 * onStartCommand disconnects the session and clears running, which the loops check between items.
 */
package it.Bratatix.raspcontroller.ssh.filemanager.async

import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.contextmenu.Device
import app.filecopy.TransferSession
import app.filecopy.TransferStreamFactory
import net.schmizz.sshj.xfer.InMemoryDestFile
import app.sftp.SftpClient
import app.sftp.SshHostKey
import app.util.TextUtils2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.sftp.FileMode
import org.json.JSONArray
import org.json.JSONException
import java.io.File
import java.io.FileNotFoundException
import java.io.OutputStream
import java.util.Locale

/**
 * Service to download files or folders from the remote SSH server to the local device.
 */
class CopyServiceDownload : TransferSession(
    CopyServiceDownload::class.simpleName
) {
    /**
     * Kept in a field so that onStartCommand can disconnect, on a stop request, the session
     * onHandleIntent is using. It is null before opening and after every exit that closes it.
     */
    var sftpSession: SftpClient? = null

    override fun onHandleIntent(intent: Intent) {
        // Every requested path starts out pending and is removed once it is skipped, downloaded,
        // or its folder exists, so whatever is left at the end did not finish.
        pending = paths.toMutableList()

        // Without a Device extra the service returns at once, before any finish or stop callback.
        val dispositivo: Device =
            (intent.getSerializableExtra("dispositivo") as? Device) ?: return
        // If fromTreeUri yields null, each copyRecursive call returns at once, and the run ends
        // through onFinished with all paths still pending.
        val targetDocument = DocumentFile.fromTreeUri(this, Uri.parse(targetPath))
        copyType = 2
        val manager = SSHManager.getInstance(dispositivo)

        if (!manager.isConnected) {
            // Known host keys are stored as a JSON array of strings under "hosts", and entries
            // that SshHostKey.fromJson parses to null are dropped. A malformed array only prints
            // its stack trace, and the connection uses whatever keys were parsed before the error.
            val prefsHost = getSharedPreferences("HostKeys", MODE_PRIVATE)
            val hosts: MutableList<SshHostKey> = ArrayList()
            val json = prefsHost.getString("hosts", null)
            if (json != null) {
                try {
                    val jsonArray = JSONArray(json)
                    for (i in 0..<jsonArray.length()) {
                        val h = SshHostKey.fromJson(jsonArray.getString(i))
                        if (h != null) hosts.add(h)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // A non-null result from connect is treated as failure, and the run ends through
            // onFinished with nothing downloaded.
            if (manager.connect(hosts) != null) {
                onFinished()
                running = false
                return
            }
        }

        try {
            // Only an SFTPEOFException leads to the installer. Any other exception from either
            // attempt ends the run like a failed connection.
            sftpSession = try {
                manager.openSftp()
            } catch (_: SSHManager.SFTPEOFException) {
                val installer = SftpServerInstaller(this, manager)
                installer.installAndOpenSftp()
            }
        } catch (_: Exception) {
            onFinished()
            running = false
            return
        }

        // Checking running before each top-level path means a stop between paths closes the
        // session and reports onStopped instead of onFinished.
        paths.forEach { path ->
            if (!running) {
                onStopped()
                sftpSession?.close()
                sftpSession = null
                return
            }
            copyRecursive(sftpSession, path, targetDocument, fileActions, dispositivo)
        }

        // After a stop inside copyRecursive, running is false, so onFinished is skipped. The
        // session is closed either way.
        if (running) onFinished()
        sftpSession?.close()
        sftpSession = null
    }

    // Downloads a single regular file into the target folder
    private fun downloadFile(
        sftp: SftpClient, remotePath: String, remoteParent: String?,
        targetDocument: DocumentFile, fileAction: Int?
    ) {
        val remoteFile = File(remotePath)

        // The count goes up for every file reached, including skipped and failed ones.
        transferredCount += 1

        if (fileAction == 0) {
            // Skipped by the user
            pending.remove(remotePath)
            return
        }

        // Overwrite keeps the existing document until the download completes
        val oldDoc = if (fileAction == 1) targetDocument.findFile(remoteFile.name) else null
        // A null result (unknown action, failed create or no free name) returns with the path
        // still pending and nothing written.
        val outputDoc = getOutputDoc(remoteFile, targetDocument, fileAction) ?: return

        // A new TransferStreamFactory for each file gives the progress listener the file name, its
        // remote parent (empty when there is none) and the output URI.
        sftp.setProgressListener(
            TransferStreamFactory(
                this,
                remoteFile.name, remoteParent ?: "", outputDoc.uri.toString()
            )
        )

        // If the transfer fails, the partly written document (unless it is the existing one) is
        // deleted and the path stays pending.
        val uploadCompleted = sftp.downloadTo(remotePath, object : InMemoryDestFile() {
            // Writes go through the content resolver to the document URI. Append opens with "wa"
            // to add to what is there, "w" truncates, and getLength reports the document's current
            // size.
            @Throws(FileNotFoundException::class)
            override fun getOutputStream(): OutputStream? = contentResolver.openOutputStream(outputDoc.uri)
            override fun getOutputStream(append: Boolean): OutputStream? = contentResolver.openOutputStream(outputDoc.uri, if (append) "wa" else "w")
            override fun getLength(): Long = outputDoc.length()
        })

        // Under overwrite, createFile ran while the old document still held the name, so the new
        // one may carry another name. It takes the original name only after the old one is
        // deleted.
        if (uploadCompleted) {
            if (oldDoc != null && oldDoc.uri != outputDoc.uri) {
                oldDoc.delete()
                outputDoc.renameTo(remoteFile.name)
            }
            completed.add(remotePath)
            pending.remove(remotePath)
        } else {
            if (outputDoc.exists() && outputDoc.uri != oldDoc?.uri) {
                outputDoc.delete()
            }
        }
    }

    /**
     * Regular files go to downloadFile with their action from fileActions. Directories are matched
     * or created by name under targetDocument, and their children are processed into that folder.
     * Any other type is passed over and stays pending, as does a path whose attributes cannot be
     * read.
     */
    fun copyRecursive(
        sftp: SftpClient?, path: String, targetDocument: DocumentFile?,
        fileActions: Map<String, Int>, device: Device
    ) {
        if (sftp == null || targetDocument == null) return

        val attr = sftp.getAttributes(path) ?: return

        if (!running) {
            // Each nested level that sees running false calls onStopped on its way out, and the
            // loop in onHandleIntent does too at its next check.
            onStopped()
            return
        }

        val pathFile = File(path)
        if (attr.mode.type == net.schmizz.sshj.sftp.FileMode.Type.REGULAR) {
            downloadFile(sftp, path, pathFile.parent, targetDocument, fileActions[path])
        } else if (attr.mode.type == net.schmizz.sshj.sftp.FileMode.Type.DIRECTORY) {
            // A folder that already has the same name is reused, so the download merges into it.
            // The directory leaves pending before any of its children are downloaded.
            var childDoc = targetDocument.findFile(pathFile.name)
            if (childDoc == null) childDoc = targetDocument.createDirectory(pathFile.name)
            // If the folder cannot be created, the directory and all of its children stay pending.
            if (childDoc == null) return

            pending.remove(path)

            val children = sftp.listFiles(path, true)
            for (ch in children) {
                if (!running) {
                    onStopped()
                    return
                }
                copyRecursive(sftp, ch.path, childDoc, fileActions, device)
            }
        }
    }

    /**
     * Null and 1 both create a document with the plain name, 2 searches for a free numbered name,
     * and any other value gives null.
     */
    private fun getOutputDoc(
        sourceFile: File,
        targetDocument: DocumentFile,
        fileAction: Int?
    ): DocumentFile? {
        val name = sourceFile.name
        return when (fileAction) {
            null -> targetDocument.createFile(TextUtils2.getMimeType(name), name)
            1 -> {
                // Overwrite: the existing document is replaced only after the download completes
                targetDocument.createFile(TextUtils2.getMimeType(name), name)
            }
            2 -> {
                // Keep both: look for a free name like "name (n).ext"
                val baseName = TextUtils2.getNameWithoutExtension(name)
                val extension = TextUtils2.getExtension(name)
                var newDoc: DocumentFile? = null
                // Tries "report (1).pdf", then "report (2).pdf", and so on up to 999. If every
                // name is taken, newDoc stays null and the file is not downloaded. Locale.ENGLISH
                // keeps the number in ASCII digits on any device locale.
                for (i in 1..999) {
                    val newName = if (!extension.isNullOrEmpty()) {
                        String.format(Locale.ENGLISH, "%s (%d).%s", baseName, i, extension)
                    } else {
                        String.format(Locale.ENGLISH, "%s (%d)", baseName, i)
                    }
                    if (targetDocument.findFile(newName) == null) {
                        newDoc = targetDocument.createFile(TextUtils2.getMimeType(newName), newName)
                        break
                    }
                }
                newDoc
            }
            else -> null
        }
    }

    /**
     * A stop action updates the foreground notification with the cancelling text and disconnects
     * the session to interrupt the transfer in progress. It then reports onStopped and clears
     * running, which the remaining work sees at its next check. START_NOT_STICKY keeps the system
     * from restarting the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FirebaseCrashlytics.getInstance().log("CopyServiceDownload. onStartCommand. intent action=${intent?.action}")
        if (intent?.action == "action_stop_service") {
            notificationBuilder.setContentText(getString(R.string.annullamento_in_corso))
            startForeground(21, notificationBuilder.build())
            try { sftpSession?.disconnect() } catch (_: Exception) { }
            onStopped()
            running = false
        }
        super.onStartCommand(intent, flags, startId)
        return START_NOT_STICKY
    }

    companion object
}
