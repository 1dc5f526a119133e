/*
 * Wraps one SFTP channel opened on an existing SSH session and exposes remote file operations.
 * Each operation catches its own exceptions and prints them. It then reports failure as false,
 * null or an empty list instead of throwing. All transfers share the channel's file transfer
 * object, so a listener set once applies to every later transfer. The preserveAttributes change
 * made by uploadFile also persists. close ends only the SFTP channel, while disconnect kills the
 * whole transport and marks the client closed.
 */
package app.sftp

import filemanager.FileItem
import java.io.File
import java.io.IOException
import net.schmizz.sshj.SSHClient
import net.schmizz.sshj.sftp.FileAttributes
import net.schmizz.sshj.sftp.FileMode
import net.schmizz.sshj.sftp.SFTPClient
import net.schmizz.sshj.xfer.FileSystemFile
import net.schmizz.sshj.xfer.LocalDestFile
import net.schmizz.sshj.xfer.LocalSourceFile
import net.schmizz.sshj.xfer.TransferListener

class SftpClient(val session: SSHClient) {
    /**
     * Assigned in init, so constructing this object immediately opens an SFTP channel on the
     * session.
     */
    val sftp: SFTPClient
    /**
     * Set only by disconnect; close leaves it false.
     */
    var closed = false

    init {
        sftp = session.newSFTPClient()
    }

    fun close() {
        try {
            // Errors while closing are swallowed so callers can close unconditionally.
            sftp.close()
        } catch (e: Exception) {
            // ignore
        }
    }

    /** Copies group, then owner, then permission bits of [source] onto [dest]. */
    fun copyOwnership(source: String, dest: String): Boolean {
        try {
            // LSTAT does not follow symlinks, so a link's own attributes are copied.
            val srcAttrs = sftp.lstat(source)
            // Each call is a separate request, so if chown fails the group change already made
            // stays and the method returns false without applying permissions.
            sftp.chgrp(dest, srcAttrs.gid)
            sftp.chown(dest, srcAttrs.uid)
            // permissionsMask keeps only the permission bits of the mode, dropping the file-type
            // bits.
            sftp.chmod(dest, srcAttrs.mode.permissionsMask)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun removeDirectory(path: String): Boolean {
        try {
            // Removes a single directory; any server error, such as the directory not being empty,
            // yields false.
            sftp.rmdir(path)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun deleteFile(path: String): Boolean {
        try {
            sftp.rm(path)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun downloadTo(remoteSrcFile: String, destination: LocalDestFile): Boolean {
        try {
            // Unlike download, the destination is any sshj LocalDestFile rather than a path on
            // disk.
            sftp.fileTransfer.download(remoteSrcFile, destination)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun download(remoteSrcFile: String, localDestFile: File): Boolean {
        try {
            // Wraps the local path for sshj; a remote directory is downloaded recursively by the
            // transfer object.
            sftp.fileTransfer.download(remoteSrcFile, FileSystemFile(localDestFile.absolutePath))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun exists(path: String): Boolean {
        try {
            // statExistence gives null when the server reports no such file, so false means
            // absent; other errors are printed and also give false.
            return sftp.statExistence(path) != null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun disconnect() {
        try {
            // Ends the whole SSH transport, not just this SFTP channel, passing an
            // InterruptedException as the cause.
            session.transport.die(InterruptedException())
        } catch (e: Exception) {
            // ignore
        }
        // Set even when die threw, so the flag records that a disconnect was requested.
        closed = true
    }

    /** Returns the list of files, directories first (sorted), then files (sorted). */
    fun listFiles(remotePath: String, includeHiddenFiles: Boolean): List<FileItem> {
        var result: List<FileItem> = emptyList()
        val directories = mutableListOf<FileItem>()
        val files = mutableListOf<FileItem>()
        try {
            var files_final = sftp.ls(remotePath)
            if (!includeHiddenFiles)
                files_final = files_final.filter { !it.name.startsWith(".") }
            // The three passes split entries into directories, non-link files and links; a link
            // still carries its own SYMLINK type here.
            files_final
                .filter { it.attributes.type == FileMode.Type.DIRECTORY }
                .map { FileItem(it.parent, it.name, it.attributes, null) }
                .toCollection(directories)
            files_final
                .filter { it.attributes.type != FileMode.Type.DIRECTORY && it.attributes.type != FileMode.Type.SYMLINK }
                .map { FileItem(it.parent, it.name, it.attributes, null) }
                .toCollection(files)
            // symbolic links are sorted by the type of their target
            files_final
                .filter { it.attributes.type == FileMode.Type.SYMLINK }.forEach {
                    try {
                        val originalAttrs = it.attributes
                        // stat follows the link, and the target's type picks the list; for
                        // example, a link to a directory joins the directories but keeps its own
                        // attributes first.
                        val targetAttrs = sftp.stat(it.path)
                        val newFile = FileItem(it.parent, it.name, originalAttrs, targetAttrs)
                        if (targetAttrs.type == FileMode.Type.DIRECTORY)
                            directories.add(newFile)
                        else
                            files.add(newFile)
                    } catch (e: Exception) {
                        // A broken link or unreadable target makes stat fail, and that link is
                        // left out of the result.
                        e.printStackTrace()
                    }
                }
            // Each group is sorted separately with FileItem's natural order, so every directory
            // comes before every file.
            directories.sort()
            files.sort()
            result = directories + files
        } catch (e: Exception) {
            // If ls itself fails, the empty initial result is returned, indistinguishable from an
            // empty directory.
            e.printStackTrace()
        }

        return result
    }

    fun makeDirectory(path: String): Boolean {
        try {
            sftp.mkdir(path)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getAttributes(path: String): FileAttributes? {
        try {
            // lstat does not follow symlinks, so a link yields its own attributes; any failure
            // gives null.
            return sftp.lstat(path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun rename(oldPath: String, newPath: String): Boolean {
        try {
            sftp.rename(oldPath, newPath)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun setProgressListener(listener: TransferListener) {
        // Stored on the shared transfer object, so it stays in effect for every later upload and
        // download on this client.
        sftp.fileTransfer.transferListener = listener
    }

    fun uploadSource(source: LocalSourceFile, remoteDestPath: String): Boolean {
        try {
            // Uses whatever preserveAttributes value the transfer object currently has, which is
            // false after any uploadFile call.
            sftp.fileTransfer.upload(source, remoteDestPath)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun uploadFile(localSrcFile: File, remoteDestFile: String): Boolean {
        try {
            // Attributes are not copied during the transfer but set explicitly afterwards; the
            // setting persists for later transfers on this client.
            sftp.fileTransfer.preserveAttributes = false
            sftp.fileTransfer.upload(FileSystemFile(localSrcFile.absolutePath), remoteDestFile)
            // A failure here is only printed, and the method still returns true because the file
            // is already uploaded. Times are in seconds: access time is now, and modification time
            // is the local file's, so 1700000000123 ms becomes 1700000000.
            try {
                // 0755 for directories, 0644 for regular files
                val permissions = if (localSrcFile.isDirectory) 493
                else if (localSrcFile.isFile) 420
                else throw IOException("Unsupported file type")
                // flag 12: permissions and access/modification times
                sftp.setattr(remoteDestFile, FileAttributes.Builder().withPermissions(permissions)
                    .withAtimeMtime(System.currentTimeMillis() / 1000, localSrcFile.lastModified() / 1000).build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
