package app.filecopy

import app.purchase.MessageBase
import app.sftp.ProgressListener
import filemanager.FileItem

interface ItemsCallback : ProgressListener {
	/**
	 * This receives the listed items with an optional message, plus progress through
	 * ProgressListener.
	 */
	fun deliverItems(items: List<FileItem>, message: MessageBase?)
}
