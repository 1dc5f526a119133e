/*
 * Reports progress text and delivers FileItem lists with an optional message.
 */
package app.filecopy

import app.purchase.MessageBase
import filemanager.FileItem

interface ItemsCallback {
	fun onProgress(progress: String?)

	fun deliverItems(items: List<FileItem>, message: MessageBase?)
}
