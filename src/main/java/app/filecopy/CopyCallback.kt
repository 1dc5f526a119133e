/*
 * Receives a copy's outcome, destination path, copied files and message.
 */
package app.filecopy

import app.purchase.MessageBase

interface CopyCallback {
	fun onCopyFinished(
		success: Boolean, destinationPath: String?, copiedFiles: List<String?>?,
		message: MessageBase?
	)
}
