package app.sftp

import filemanager.FileItem
import java.io.File
import java.io.IOException
import java.util.HashMap
import logging.LoggerLookup
import sshclient.SshSession
import transfer.DownloadTarget
import transfer.LocalPathFile
import transfer.ProgressListener
import transfer.UploadSource

/**
 * Opens the session and runs the SFTP handshake during construction. Afterwards every operation
 * catches its own errors and returns false, null or an empty list instead of throwing.
 */
class SftpClient(val session: SshSession) {
    val sftp: net.schmizz.sshj.sftp.l_2
    var closed = false

    init {
        session.connect()
        // If this check fails, construction throws IllegalStateException, so no SftpClient exists
        // without passing it.
        if (!(session.connection as net.schmizz.sshj.transport.e_2).n)
            throw IllegalStateException("Not authenticated")
        val sftpEngine = net.schmizz.sshj.sftp.n_2(session)
        val initRequest = net.schmizz.sshj.sftp.p_2<Any>(net.schmizz.sshj.sftp.e_2.INIT)
        initRequest.q(3)
        sftpEngine.m(initRequest)
        val version = sftpEngine.e.c()
        val type = version.I()
        // The first reply must be VERSION. Any other packet type aborts construction.
        if (type !== net.schmizz.sshj.sftp.e_2.VERSION) {
            throw net.schmizz.sshj.sftp.SFTPException("Expected INIT packet, received: $type")
        }
        sftpEngine.h = version.D()
        sftpEngine.b.x("Server version {}", sftpEngine.h)
        if (3 < sftpEngine.h) {
            throw net.schmizz.sshj.sftp.SFTPException("Server reported incompatible protocol version: ${sftpEngine.h}")
        }
        // Each pass takes two values from the reply, the first as key and the second as value,
        // until version.a() is no longer positive.
        while (version.a() > 0) {
            sftpEngine.i[version.A()] = version.A()
        }
        sftpEngine.e.start()
        sftp = net.schmizz.sshj.sftp.l_2(sftpEngine)
    }

    /**
     * Close failures are swallowed. `closed` is left unchanged here; only disconnect() sets it.
     */
    fun close() {
        try {
            sftp.b.close()
        } catch (e: Exception) {
            // ignore
        }
    }

    /** Copies group, then owner, then permission bits of [source] onto [dest]. */
    fun copyOwnership(source: String, dest: String): Boolean {
        // The three writes are separate requests. A failure after the first one leaves dest partly
        // changed, and the method still returns false.
        try {
            val engine = sftp.b
            // LSTAT does not follow symlinks, so a link's own attributes are copied, not its
            // target's. The permission write masks the source mode with 4095 (octal 7777), keeping
            // only the low twelve bits.
            val srcAttrs = engine.l(net.schmizz.sshj.sftp.e_2.LSTAT, source)
            // flag 2: uid/gid
            sftp.b.j(dest, net.schmizz.sshj.sftp.a_2(
                2, 0L,
                sftp.b.k(dest).d, srcAttrs.e,
                net.schmizz.sshj.sftp.b_2(0), 0L, 0L, HashMap()
            ))
            // Each write changes one id and re-reads the other from dest. After both writes dest
            // carries both ids of source.
            sftp.b.j(dest, net.schmizz.sshj.sftp.a_2(
                2, 0L,
                srcAttrs.d, sftp.b.k(dest).e,
                net.schmizz.sshj.sftp.b_2(0), 0L, 0L, HashMap()
            ))
            // flag 4: permissions
            sftp.b.j(dest, net.schmizz.sshj.sftp.a_2(
                4, 0L, 0, 0,
                net.schmizz.sshj.sftp.b_2(0 or (srcAttrs.a.a_5 and 4095)),
                0L, 0L, HashMap()
            ))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun removeDirectory(path: String): Boolean {
        try {
            val engine = sftp.b
            val request = engine.c(net.schmizz.sshj.sftp.e_2.RMDIR)
            request.p(path, (engine.d as net.schmizz.sshj.connection.channel.a_2).h_3)
            val resp = engine.a(request)
            val rcv = resp.M()
            // Any reply other than 2 is passed to resp.L and then ends in the catch, so the method
            // returns false.
            if (rcv != 2) {
                resp.L(rcv)
                throw NullPointerException()
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun deleteFile(path: String): Boolean {
        try {
            val engine = sftp.b
            val request = engine.c(net.schmizz.sshj.sftp.e_2.REMOVE)
            request.p(path, (engine.d as net.schmizz.sshj.connection.channel.a_2).h_3)
            val resp = engine.a(request)
            resp.K()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun downloadTo(remoteSrcFile: String, destination: DownloadTarget): Boolean {
        try {
            sftp.c.a(remoteSrcFile, destination)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun download(remoteSrcFile: String, localDestFile: File): Boolean {
        try {
            sftp.c.a(remoteSrcFile, LocalPathFile(localDestFile.absolutePath))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun exists(path: String): Boolean {
        try {
            // Exceptions also yield false, so an unreachable server reads as "does not exist".
            return sftp.d(path) != null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun disconnect() {
        try {
            val t = InterruptedException()
            (session.connection as net.schmizz.sshj.transport.e_2).d(t)
        } catch (e: Exception) {
            // ignore
        }
        // Set even when the disconnect call failed.
        closed = true
    }

    /** Returns the list of files, directories first (sorted), then files (sorted). */
    fun listFiles(remotePath: String, includeHiddenFiles: Boolean): List<FileItem> {
        // Stays empty if listing or sorting throws.
        var result: List<FileItem> = emptyList()
        val directories = mutableListOf<FileItem>()
        val files = mutableListOf<FileItem>()
        try {
            val directory = sftp.b.e(remotePath)
            // The handle is closed even when reading it throws.
            var files_final = try {
                directory.b(null)
            } finally {
                directory.close()
            }
            if (!includeHiddenFiles)
                // Filtering by leading "." happens before classification, so hidden symlinks are
                // dropped too.
                files_final = files_final.filter { !it.a_5.b.startsWith(".") }
            files_final
                .filter { it.b.a.b == net.schmizz.sshj.sftp.b_2.a_2.DIRECTORY }
                .map { FileItem(it.a_5.a_5, it.a_5.b, it.b, null) }
                .toCollection(directories)
            // Symlinks are left out here because the loop below classifies them by their target.
            files_final
                .filter { it.b.a.b != net.schmizz.sshj.sftp.b_2.a_2.DIRECTORY && it.b.a.b != net.schmizz.sshj.sftp.b_2.a_2.SYMLINK }
                .map { FileItem(it.a_5.a_5, it.a_5.b, it.b, null) }
                .toCollection(files)
            // symbolic links are sorted by the type of their target
            files_final
                .filter { it.b.a.b == net.schmizz.sshj.sftp.b_2.a_2.SYMLINK }.forEach {
                    try {
                        val originalAttrs = it.b
                        // A failed target lookup drops only this link. The rest of the listing
                        // continues.
                        val targetAttrs = sftp.c(it.a_5.c)
                        val newFile = FileItem(it.a_5.a_5, it.a_5.b, originalAttrs, targetAttrs)
                        if (targetAttrs.a.b == net.schmizz.sshj.sftp.b_2.a_2.DIRECTORY)
                            directories.add(newFile)
                        else
                            files.add(newFile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            directories.sort()
            files.sort()
            // Directories come before files, each group in FileItem's natural order.
            result = directories + files
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun makeDirectory(path: String): Boolean {
        try {
            sftp.a(path)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getAttributes(path: String): net.schmizz.sshj.sftp.a_2? {
        try {
            // LSTAT returns a symlink's own attributes, not its target's.
            return sftp.b.l(net.schmizz.sshj.sftp.e_2.LSTAT, path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun rename(oldPath: String, newPath: String): Boolean {
        try {
            sftp.b(oldPath, newPath)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun setProgressListener(listener: ProgressListener) {
        // Stored on the shared transfer object, so it applies to every later transfer.
        sftp.c.c = listener
    }

    fun uploadSource(source: UploadSource, remoteDestPath: String): Boolean {
        try {
            sftp.c.b(source, remoteDestPath)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun uploadFile(localSrcFile: File, remoteDestFile: String): Boolean {
        try {
            sftp.c.e = false
            sftp.c.b(LocalPathFile(localSrcFile.absolutePath), remoteDestFile)
            // Runs after the upload. Mode is forced to 0755 or 0644 regardless of the local mode.
            // Times are divided by 1000, e.g. 5250 ms becomes 5 s. Any failure here, including an
            // unsupported file type, is only printed, and the method still returns true.
            try {
                LoggerLookup.forClass(LocalPathFile::class.java)
                // 0755 for directories, 0644 for regular files
                val permissions = if (localSrcFile.isDirectory) 493
                else if (localSrcFile.isFile) 420
                else throw IOException("Unsupported file type")
                // flag 12: permissions and access/modification times
                sftp.b.j(remoteDestFile, net.schmizz.sshj.sftp.a_2(
                    12, 0L, 0, 0,
                    net.schmizz.sshj.sftp.b_2(permissions),
                    System.currentTimeMillis() / 1000,
                    localSrcFile.lastModified() / 1000,
                    HashMap()
                ))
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
