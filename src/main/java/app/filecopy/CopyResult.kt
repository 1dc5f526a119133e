/*
 * Holds a pre-copy scan: total bytes, file count and conflicting source paths.
 */
package app.filecopy

class CopyResult(val bytes: Long, val count: Int, val paths: MutableList<String>)
