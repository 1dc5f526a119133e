/*
 * Serializable holder of file names, destination path and string-to-count map.
 */
package app.filecopy

import java.io.Serializable

class CopyState(
	val fileNames: MutableList<String?>,
	val destinationPath: String?,
	val fileCounts: Map<String, Int>?
) : Serializable
