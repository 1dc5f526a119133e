/*
 * Mutable holder for one file's metadata; every field starts at false, zero or null.
 */
package filemanager

import java.io.File

class FileAttributes {
    var isDirectory: Boolean = false
    var isSymlink: Boolean = false
    var size: Long = 0
    var permissions: String? = null
    var file: File? = null
    var lastModified: Long = 0
}
