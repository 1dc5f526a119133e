/*
 * Copies or moves files and folders within the remote host. SFTP handles attributes, listings,
 * folder creation and deletion, while each regular file goes through one cp or mv shell command
 * over SSH. onHandleIntent connects with host keys from shared preferences, opens SFTP (falling
 * back to SftpServerInstaller on end-of-stream) and walks every path with copyRecursive.
 * copyRecursive mirrors directories under targetPath and applies the per-file action from
 * fileActions. Outcomes go into the TransferSession state: pending shrinks and completed grows as
 * items finish, and a stop through onStartCommand clears running, which is checked between items.
 */
package it.Bratatix.raspcontroller.ssh.filemanager.async

import android.content.Intent
import app.contextmenu.Device
import app.filecopy.TransferSession
import app.sftp.RemoteFileHelper
import app.sftp.SftpClient
import app.sftp.SshHostKey
import com.google.firebase.crashlytics.FirebaseCrashlytics
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.sftp.FileMode
import org.json.JSONArray
import org.json.JSONException
import java.io.File

/**
 * Service to move or copy files on the remote server using native SSH commands.
 */
class CopyServiceRemote : TransferSession(
    CopyServiceRemote::class.simpleName
) {
    /**
     * Kept in a field so a stop request in onStartCommand can disconnect the session that
     * onHandleIntent is using.
     */
    var sftpSession: SftpClient? = null

    override fun onHandleIntent(intent: Intent) {
        // Every requested path starts out pending, and whatever is left at the end did not finish.
        pending = paths.toMutableList()

        val dispositivo = intent.getSerializableExtra("dispositivo") as? Device ?: return

        copyType = 0
        val manager = SSHManager.getInstance(dispositivo)

        if (!manager.isConnected) {
            val prefsHost = getSharedPreferences("HostKeys", MODE_PRIVATE)
            val hosts = ArrayList<SshHostKey>()
            val json = prefsHost.getString("hosts", null)
            if (json != null) {
                try {
                    val jsonArray = JSONArray(json)
                    (0 until jsonArray.length()).forEach { i ->
                        val h = SshHostKey.fromJson(jsonArray.getString(i))
                        if (h != null) hosts.add(h)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // A non-null error ends the run through onFinished without copying anything.
            val error = manager.connect(hosts)
            if (error != null) {
                onFinished()
                running = false
                return
            }
        }

        try {
            // Only an SFTPEOFException leads to the installer. Any other exception ends the run
            // like a failed connection.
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

        // Checking running before each top-level path means a stop between paths reports onStopped
        // instead of onFinished.
        paths.forEach { path ->
            if (!running) {
                onStopped()
                sftpSession?.close()
                sftpSession = null
                return
            }
            copyRecursive(sftpSession, path, targetPath, fileActions, dispositivo)
        }

        if (running) onFinished()
        sftpSession?.close()
        sftpSession = null
    }

    /**
     * Regular files get a destination from their action and are then handled by one cp or mv
     * command. Directories are created under targetDir and their children recursed into them, and
     * when moving, the source is removed afterwards if it is empty. Unreadable attributes and
     * other file types leave the path pending.
     */
    fun copyRecursive(
        sftp: SftpClient?, path: String, targetDir: String?,
        fileActions: Map<String, Int>, device: Device
    ) {
        if (sftp == null || targetDir == null) return

        val attr = sftp.getAttributes(path) ?: return

        if (!running) {
            onStopped()
            sftp.close()
            return
        }

        val pathFile = File(path)

        if (attr.mode.type == net.schmizz.sshj.sftp.FileMode.Type.REGULAR) {
            // The count includes skipped files.
            transferredCount += 1
            var dest = ""
            // Action 0 skips the file and 1 deletes any file at the target name first. Action 2
            // asks RemoteFileHelper for a free name, and no action uses the plain name under
            // targetDir.
            when (fileActions[path]) {
                0 -> {
                    pending.remove(path)
                    return
                }
                1 -> {
                    // Delete previous existing file to ensure overwrite
                    dest = File(targetDir, pathFile.name).absolutePath
                    sftp.deleteFile(dest)
                }
                2 -> {
                    val uniquePath = RemoteFileHelper.uniqueFileName(sftp, File(targetDir, pathFile.name).absolutePath)
                    if (uniquePath != null)
                        dest = uniquePath
                }
                null -> dest = File(targetDir, pathFile.name).absolutePath
            }

            // The file is reported to the session before the command runs, since the shell command
            // gives no progress updates here.
            startFileTransfer(pathFile.name, pathFile.parent, dest, attr.size)

            // Both paths are wrapped by shellQuote, so spaces and shell characters reach cp or mv
            // literally. For example, a b/it's becomes 'a b/it'\''s'.
            val command = (if (isMove) "mv" else "cp") + " " + shellQuote(path) + " " + shellQuote(dest)
            // A null result leaves the file pending. Success is judged by empty output, so any
            // message keeps the path pending.
            val result = SSHManager.getInstance(device).execute(command, false) ?: return

            if (result.output.isEmpty()) {
                completed.add(path)
                pending.remove(path)
            }

        } else if (attr.mode.type == net.schmizz.sshj.sftp.FileMode.Type.DIRECTORY) {
            // Pasting into the folder the directory comes from needs a free name
            val isRoot = pathFile.parent == targetDir
            // For example, copying /data/docs into /data asks for a free name based on /data/docs
            // itself. Otherwise the folder keeps its own name under targetDir.
            val dest = if (isRoot) RemoteFileHelper.uniqueFileName(sftp, path) ?: "" else File(targetDir, pathFile.name).absolutePath

            // An existing folder is reused and merged into. Its children are processed even when
            // creation failed.
            if (sftp.exists(dest) || sftp.makeDirectory(dest))
                pending.remove(path)

            val children = sftp.listFiles(path, true)
            for (ch in children) {
                if (!running) {
                    onStopped()
                    sftp.close()
                    return
                }
                copyRecursive(sftp, ch.path, dest, fileActions, device)
            }
            // When moving, remove the source directory once it is empty
            if (isMove && sftp.listFiles(path, true).isEmpty()) {
                // Only an empty source is removed, so a skipped or failed child keeps the source
                // folder in place.
                sftp.removeDirectory(path)
            }
        }
    }

    // Quotes an argument so that the remote shell takes it literally
    private fun shellQuote(arg: String) = "'" + arg.replace("'", "'\\''") + "'"

    /**
     * A stop here does not call onStopped itself. The loops call it when they next see running
     * false.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FirebaseCrashlytics.getInstance().log("CopyServiceRemote. onStartCommand. intent action=${intent?.action}")
        if (intent?.action == "action_stop_service") {
            notificationBuilder.setContentText(getString(R.string.annullamento_in_corso))
            startForeground(21, notificationBuilder.build())
            try { sftpSession?.disconnect() } catch (_: Exception) { }
            running = false
        }
        super.onStartCommand(intent, flags, startId)
        return START_NOT_STICKY
    }

    companion object
}
