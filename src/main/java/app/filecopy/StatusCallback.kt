package app.filecopy

import app.purchase.MessageBase
import app.sftp.ProgressListener
import filemanager.FileAttributes

interface StatusCallback : ProgressListener {
	/**
	 * This receives one item's attributes with an optional message, plus progress through
	 * ProgressListener.
	 */
	fun deliverStatus(fileAttributes: FileAttributes, message: MessageBase?)
}
