/*
 * Immutable snapshot of one SFTP directory entry, built from sshj attributes. When a second
 * attribute set is given, it decides whether the entry counts as a directory. Items order by
 * lowercased absolute path.
 */
package filemanager

import net.schmizz.sshj.sftp.FileMode

import java.io.File
import java.util.Locale

class FileItem(
    parent: String,
    fileName: String,
    attrs: net.schmizz.sshj.sftp.FileAttributes,
    linkAttrs: net.schmizz.sshj.sftp.FileAttributes?
) : Comparable<FileItem> {
    val file = File(parent, fileName)

    /**
     * File.parent is null when the combined path has no parent, so "/" is used instead.
     */
    val parentPath: String = file.parent ?: "/"
    val name: String = file.name
    val path: String = file.absolutePath
    val size: Long = attrs.size
    /**
     * When linkAttrs is present, its type decides this flag, so a symlink whose linkAttrs report a
     * directory is treated as a directory; isSymlink still reads attrs.
     */
    val isDirectory: Boolean = if (linkAttrs != null) {
        linkAttrs.mode.type == FileMode.Type.DIRECTORY
    } else {
        attrs.mode.type == FileMode.Type.DIRECTORY
    }
    val isSymlink: Boolean = attrs.mode.type == FileMode.Type.SYMLINK
    val lastModified: Long = attrs.mtime

    val isHidden: Boolean
        get() = name.startsWith(".")

    override fun compareTo(other: FileItem): Int {
        // Lowercasing with Locale.ENGLISH keeps the order independent of the device language; for
        // example, Turkish rules would map "I" to a dotless i.
        return path.lowercase(Locale.ENGLISH).compareTo(other.path.lowercase(Locale.ENGLISH))
    }

    override fun toString(): String {
        return file.absolutePath
    }
}
