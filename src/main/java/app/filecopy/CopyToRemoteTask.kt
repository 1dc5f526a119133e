/*
 * Scans the items to be copied to the remote host over SFTP, then starts a foreground transfer
 * service with the totals. Kind 0 works on remote FileItems and any other kind on local
 * DocumentFiles. doInBackground opens an SFTP client through the shared SSHManager. If the session
 * reports SFTPEOFException, it falls back to installing the SFTP server. collectFiles then walks
 * the tree, totalling bytes and files and listing sources whose target already exists.
 * skipAnalysis is true when kind is not 1 and the first item's parent path equals destPath, so
 * copying into the same folder skips the overwrite prompts.
 */
package app.filecopy

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import app.contextmenu.Device
import app.purchase.MessageBase
import app.sftp.EmptySimpleError
import app.sftp.PermissionError
import app.sftp.SftpClient
import filemanager.FileItem
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceRemote
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceUpload
import net.schmizz.sshj.connection.ConnectionException
import java.io.File

/**
 * AsyncTask che raccoglie i file da copiare sul dispositivo remoto (upload o copia tra percorsi remoti).
 * Avvia quindi il servizio [CopyServiceRemote] (kind=0) o [CopyServiceUpload] (altri kind).
 */
class CopyToRemoteTask(
    activity: Activity,
    device: Device,
    val files: List<*>,
    destPath: String,
    copyHandler: CopyHandler,
    val kind: Int
) : CopyTask(activity, device, kind != 1 && (files.firstOrNull() as FileItem?)?.parentPath == destPath, destPath, copyHandler) {

    /**
     * SSHManager instance for this device; kind 0's onCancelled disconnects it.
     */
    val sshManager = SSHManager.getInstance(device)

    override fun startCopy(result: CopyResult, actions: Map<String, Int>) {
        // A running TransferSession makes this call a no-op, and nothing is reported to the
        // handler in that case.
        if (TransferSession.isRunning) return
        // If the activity has been collected, the copy is dropped silently as well.
        val act = activityRef.get() ?: return
        when (kind) {
            0 -> {
                // Kind 0 sends FileItem paths as sources, together with the scan's byte and file
                // totals, the actions and isMove.
                val intent = TransferSession.buildIntent(
                    act, CopyServiceRemote::class.java, device,
                    files.map { (it as FileItem).path }, destPath,
                    actions, result.bytes, result.count, isMove, copyHandler
                )
                // Only the kind 0 intent gets this extra device entry on top of what buildIntent
                // adds.
                intent.putExtra("dispositivo", device)
                // Any exception from starting the service is turned into a failed-copy report
                // through reportError.
                try {
                    ContextCompat.startForegroundService(act, intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    reportError(MessageBase(e.message))
                }
            }

            else -> {
                // Upload sources are sent as DocumentFile URI strings rather than paths.
                val intent = TransferSession.buildIntent(
                    act, CopyServiceUpload::class.java, device,
                    files.map { (it as DocumentFile).uri.toString() }, destPath,
                    actions, result.bytes, result.count, isMove, copyHandler
                )
                try {
                    ContextCompat.startForegroundService(act, intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    reportError(MessageBase(e.message))
                }
            }
        }
    }

    /**
     * Recursively totals size and file count and collects sources whose target already exists;
     * dest is the remote folder mirroring the current level. Example: dest "/srv" and a 10-byte
     * file "a.txt" give target "/srv/a.txt", so bytes grows by 10, count by 1, and the source is
     * added if that target exists. A directory "d" recurses with dest "/srv/d" and adds the
     * sub-result's totals. Directories add nothing to count themselves.
     */
    private fun collectFiles(sftp: SftpClient, files: List<*>, dest: String): CopyResult {
        var count = 0
        var bytes = 0L
        val paths = mutableListOf<String>()
        when (kind) {
            0 -> for (f in files as List<FileItem>) {
                // Cancellation is checked per item at every depth; doInBackground catches this
                // exception, closes the client and returns null.
                if (isCancelled) throw InterruptedException()
                val file = File(dest, f.name)
                val path = file.absolutePath
                if (!f.isDirectory) {
                    bytes += f.size
                    count++
                    if (sftp.exists(path)) paths.add(f.path)
                } else {
                    val list = sftp.listFiles(f.path, true)
                    val sub = collectFiles(sftp, list, path)
                    bytes += sub.bytes
                    count += sub.count
                    paths.addAll(sub.paths)
                }
            }
            else -> for (f in files as List<DocumentFile>) {
                // Documents with a null name are skipped together with all their contents.
                val file = File(dest, f.name ?: continue)
                val path = file.absolutePath
                if (!f.isDirectory) {
                    // Sizes come from length(), and a conflict is stored as the source URI string,
                    // the same form startCopy sends as sources.
                    bytes += f.length()
                    count++
                    path.let { if (sftp.exists(it)) paths.add(f.uri.toString()) }
                } else {
                    // Children come from the local document tree and are matched against the
                    // corresponding remote subfolder path.
                    val children = f.listFiles()
                    val sub = collectFiles(sftp, children.toList(), path)
                    bytes += sub.bytes
                    count += sub.count
                    paths.addAll(sub.paths)
                }
            }
        }
        return CopyResult(bytes, count, paths)
    }

    /**
     * Only kind 0 disconnects the SSH session on cancel; other kinds run just the base handling.
     */
    override fun onCancelled() {
        when (kind) {
            0 -> {
                super.onCancelled()
                sshManager.disconnect()
            }

            else -> super.onCancelled()
        }
    }

    /**
     * Returns a CopyResult or null. On null, error says why, except after cancellation, where
     * error stays unset.
     */
    override fun doInBackground(vararg params: Any?): Any? {
        when (kind) {
            0 -> {
                // Prevent copying a folder into itself
                for (f in files as List<FileItem>) {
                    if (isCancelled) return null
                    var path: String? = destPath
                    // Walks destPath up through its parents until null. Example: destPath
                    // "/home/pi/a/b" and source "/home/pi/a" step from "/home/pi/a/b" to
                    // "/home/pi/a", which matches and sets error. A source equal to destPath
                    // matches on the first step.
                    while (path != null) {
                        if (path == f.path) {
                            error = EmptySimpleError()
                            return null
                        }
                        path = File(path).parent
                    }
                }
                if (isCancelled) return null

                // ConnectionException becomes a PermissionError. SFTPEOFException leads to
                // installing the SFTP server and opening again. Any other exception gives an error
                // without a message.
                var sftpClient: SftpClient?
                try {
                    sftpClient = sshManager.openSftp()
                } catch (e: ConnectionException) {
                    error = PermissionError(e.message)
                    return null
                } catch (e: SSHManager.SFTPEOFException) {
                    try {
                        // Cancellation is checked once more before the install attempt; only kind
                        // 0 does this.
                        if (isCancelled) return null
                        sftpClient = SftpServerInstaller(activityRef.get(), sshManager).installAndOpenSftp()
                    } catch (ex: Exception) {
                        error = MessageBase(ex.message)
                        return null
                    }
                } catch (e: Exception) {
                    error = MessageBase(null)
                    return null
                }

                // A null client from either open call is treated as a generic error.
                if (sftpClient == null) {
                    error = MessageBase(null)
                    return null
                }

                // The client is closed on every exit from the scan: success, cancellation, or any
                // other exception, which also records its message.
                return try {
                    val result = collectFiles(sftpClient, files, destPath)
                    sftpClient.close()
                    result
                } catch (e: InterruptedException) {
                    sftpClient.close()
                    null
                } catch (e: Exception) {
                    sftpClient.close()
                    error = MessageBase(e.message)
                    null
                }
            }

            else -> {
                // Same connection handling as kind 0, but without the self-copy check or the
                // cancellation check before installing.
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

                // finally closes the client once the scan ends, whether it returned or threw.
                return try {
                    collectFiles(sftpClient, files, destPath)
                } catch (e: Exception) {
                    error = MessageBase(e.message)
                    null
                } finally {
                    sftpClient.close()
                }
            }
        }
    }
}
