/*
 * Uploads documents picked through the storage framework to a remote directory over SFTP, one
 * entry of paths at a time. onHandleIntent connects the device's SSH manager with the saved host
 * keys, opens the SFTP session and passes each document to copyDocument. copyDocument recurses
 * into directories and records every file's URI in completed or pending. The shared running flag
 * can be cleared by the stop action in onStartCommand while a copy is in progress, and every loop
 * checks it to end with onStopped instead of onFinished.
 */
package it.Bratatix.raspcontroller.ssh.filemanager.async

import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.contextmenu.Device
import app.filecopy.TransferSession
import app.filecopy.TransferStreamFactory
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONArray
import org.json.JSONException
import app.sftp.RemoteFileHelper
import app.sftp.SftpClient
import app.sftp.SshHostKey
import net.schmizz.sshj.xfer.InMemorySourceFile
import app.ads2.ListUtils
import java.io.File
import java.io.InputStream
import java.net.URLDecoder

/**
 * Uploads each entry of paths over SFTP into targetPath. Each file is recorded in
 * completed or pending, and onFinished reports the outcome once at the end.
 */
class CopyServiceUpload : TransferSession(CopyServiceUpload::class.java.simpleName) {

    companion object {

    }

    /**
     * Held as a field so that onStartCommand, which can run while onHandleIntent is still working,
     * can disconnect it to interrupt a transfer; it is nulled after each close.
     */
    var sftpSession: SftpClient? = null

    override fun onHandleIntent(intent: Intent) {
        // Without a device extra the intent is dropped, and onFinished is not called.
        val device = intent.getSerializableExtra("dispositivo") as? Device
                ?: return

        copyType = 1

        val sshManager: SSHManager = SSHManager.getInstance(device)

        if (!sshManager.isConnected) {
            // The host keys saved as a JSON array of strings under hosts are rebuilt before
            // connecting. Entries that SshHostKey.fromJson returns as null are dropped, and
            // malformed JSON leaves only the keys read before the error.
            val sharedPreferences = getSharedPreferences("HostKeys", MODE_PRIVATE)
            val hostKeys = ArrayList<SshHostKey>()
            val hostsJson = sharedPreferences.getString("hosts", null)
            if (hostsJson != null) {
                try {
                    val array = JSONArray(hostsJson)
                    for (index in 0 until array.length()) {
                        val hostKey = SshHostKey.fromJson(array.getString(index))
                        if (hostKey != null) {
                            hostKeys.add(hostKey)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            val connectResult = sshManager.connect(hostKeys)
            // A non-null result from connect is treated as an error, so every path is reported as
            // pending.
            if (connectResult != null) {

                pending = paths.toMutableList()
                onFinished()
                running = false
                return
            }
        }

        try {
            // When opening SFTP throws SFTPEOFException, the session is opened through
            // SftpServerInstaller.installAndOpenSftp instead. Any other failure, or a failure of
            // that second attempt, marks every path pending.
            sftpSession = try {
                sshManager.openSftp()
            } catch (eofException: SSHManager.SFTPEOFException) {
                val installer = SftpServerInstaller(this, sshManager)
                installer.installAndOpenSftp()
            }
        } catch (e: Exception) {
            pending = paths.toMutableList()
            onFinished()
            running = false
            return
        }

        val parsedUris = paths.map { Uri.parse(it) }

        for (uri in parsedUris) {
            if (!running) {
                onStopped()
                sftpSession?.close()
                sftpSession = null
                return
            }

            var document = DocumentFile.fromSingleUri(this, uri)
            // A directory is reopened as a tree so that its children can be listed: the picked
            // tree itself, or its child with this URI.
            if (document?.isDirectory == true) {
                val tree = DocumentFile.fromTreeUri(this, uri)
                document = if (tree?.uri == uri) tree else tree?.listFiles()?.firstOrNull { it.uri == uri }
            }
            copyDocument(sftpSession, document, targetPath, fileActions, device)
        }

        // After a cancel, onStopped has already been called, so the result is sent only when
        // the loop finished.
        if (running) {
            onFinished()
        }

        sftpSession?.close()
        sftpSession = null
    }

    /**
     * Copies one document and recurses into directories. Each file's URI string goes into
     * completed or pending. The method returns silently when the session, path or source is null,
     * or when the source has no name, so such entries appear in neither list.
     */
    fun copyDocument(sftp: SftpClient?, source: DocumentFile?, path: String?, conflictChoices: Map<String, Int>, device: Device) {
        if (sftp == null || path == null || source == null) return

        if (!running) {
            onStopped()
            return
        }

        val sourceFileName = source.name ?: return

        if (source.isFile) {
            // This is counted before the conflict choice is read, so skipped files are counted
            // too.
            transferredCount++

            val choice = conflictChoices[source.uri.toString()]
            // 0: skip, 1: overwrite, 2: keep both under a free name
            val targetPath = when (choice) {
                0 -> return
                1 -> {
                    val p = File(path, sourceFileName).absolutePath
                    // The existing remote file is deleted before the upload so that the new file
                    // takes its place.
                    sftp.deleteFile(p)
                    p
                }

                2 -> {
                    val available = RemoteFileHelper.uniqueFileName(sftp, File(path, sourceFileName).absolutePath)
                    available ?: ""
                }

                null -> File(path, sourceFileName).absolutePath
                else -> ""
            }

            val sourceUriForProgress = source.uri.let { uri ->
                try {
                    val decoded = URLDecoder.decode(uri.toString(), "UTF-8")
                    val separatorIndex = decoded.lastIndexOf("/")
                    if (separatorIndex != -1) {
                        val parentDecoded = decoded.substring(0, separatorIndex + 1)
                        Uri.parse(parentDecoded)
                    } else null
                } catch (e: Exception) {
                    null
                }
            }
            val sourcePath = sourceUriForProgress?.let { uri -> ListUtils.uriToPath(uri) }
            // The listener is replaced for each file, so progress reports carry this file's name
            // and paths.
            sftp.setProgressListener(TransferStreamFactory(this, sourceFileName, sourcePath, targetPath))

            if (sftp.uploadSource(DocumentFileSource(source, this), targetPath)) {
                completed.add(source.uri.toString())
            } else {
                // After a failed upload, the partly written remote file is removed. If the session
                // is still open, the file is deleted through it. Otherwise the device's SSH
                // manager is destroyed and reconnected, and a new SFTP session is opened only to
                // delete the file and is closed again.
                pending.add(source.uri.toString())
                if (!sftp.closed) {
                    if (sftp.exists(targetPath)) sftp.deleteFile(targetPath)
                } else {
                    sftp.close()
                    try {
                        SSHManager.getInstance(device).destroy()
                        Thread.sleep(500)

                        val manager = SSHManager.getInstance(device)
                        val sharedPreferences = getSharedPreferences("HostKeys", MODE_PRIVATE)
                        val hostKeys = ArrayList<SshHostKey>()
                        val hostsJson = sharedPreferences.getString("hosts", null)
                        if (hostsJson != null) {
                            try {
                                val array = JSONArray(hostsJson)
                                for (index in 0 until array.length()) {
                                    val hostKey = SshHostKey.fromJson(array.getString(index))
                                    if (hostKey != null) {
                                        hostKeys.add(hostKey)
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        manager.connect(hostKeys)

                        val newSession = manager.openSftp()
                        newSession?.let {
                            if (it.exists(targetPath)) it.deleteFile(targetPath)
                            it.close()
                        }
                        // A stop requested during the reconnect is reported here. Errors during
                        // the reconnect are only printed.
                        if (!running) {
                            onStopped()
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (source.isDirectory) {
            // An existing remote directory is reused, so its contents are merged with the uploaded
            // ones.
            val newDirPath = File(path, sourceFileName).absolutePath
            if (!sftp.exists(newDirPath)) {
                sftp.makeDirectory(newDirPath)
            }
            for (child in source.listFiles()) {
                if (!running) {
                    onStopped()
                    return
                }
                // Children are copied through the same session and use the service's fileActions
                // map rather than the conflictChoices argument.
                copyDocument(sftp, child, newDirPath, fileActions, device)
            }
        } else {
            // An entry that reports as neither file nor directory is marked pending.
            pending.add(source.uri.toString())
        }
    }

    /**
     * Lets sshj upload a DocumentFile. The data is read through the service's ContentResolver each
     * time getInputStream is called, and the length comes from DocumentFile.length().
     */
    private class DocumentFileSource(private val file: DocumentFile, private val service: CopyServiceUpload) : InMemorySourceFile() {

        override fun getInputStream(): InputStream? {
            return service.contentResolver.openInputStream(file.uri)
        }

        override fun getName(): String? {
            return file.name
        }

        override fun getLength(): Long = file.length()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FirebaseCrashlytics.getInstance().log("CopyServiceUpload. onStartCommand. intent action=${intent?.action}")
        // Disconnecting the session and clearing running stops the copy. The loops check running
        // before each file and directory entry and then call onStopped.
        if (intent?.action == "action_stop_service") {
            notificationBuilder.setContentText(getString(R.string.annullamento_in_corso))
            // The foreground notification is reposted under id 21 to show that the cancel is in
            // progress.
            startForeground(21, notificationBuilder.build())
            try {
                sftpSession?.disconnect()
            } catch (ignored: Exception) {
            }
            running = false
        }

        // START_NOT_STICKY stops the system from restarting the service after it is killed.
        super.onStartCommand(intent, flags, startId)
        return START_NOT_STICKY
    }
}
