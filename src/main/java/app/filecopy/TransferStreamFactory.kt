/*
 * Bridges sshj transfer events to a TransferSession. Each announced file starts a session file
 * transfer with its size and resets copiedBytes. The returned listener forwards transferred byte
 * counts to reportBytes, and directory() reuses this same instance.
 */
package app.filecopy

import net.schmizz.sshj.common.StreamCopier
import net.schmizz.sshj.xfer.TransferListener

internal class TransferStreamFactory(
	private val transferSession: TransferSession,
	private val sourcePath: String,
	private val targetPath: String?,
	private val transfer: String
) : TransferListener {
	override fun file(path: String, size: Long): StreamCopier.Listener {
		transferSession.startFileTransfer(
			sourcePath, targetPath, transfer, size
		)
		transferSession.copiedBytes = 0
		return StreamCopier.Listener { transferSession.reportBytes(it) }
	}
	
	override fun directory(fileName: String): TransferListener {
		return this
	}
}
