/*
 * Reports progress text and delivers a FileAttributes result with an optional message.
 */
package app.filecopy

import app.purchase.MessageBase
import filemanager.FileAttributes

interface StatusCallback {
	fun onProgress(progress: String?)

	fun deliverStatus(fileAttributes: FileAttributes?, message: MessageBase?)
}
