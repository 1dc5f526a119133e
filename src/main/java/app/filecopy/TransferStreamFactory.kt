package app.filecopy

import app.navigation.NavigationListener
import app.stream.StreamFactory

internal class TransferStreamFactory(
	private val transferSession: TransferSession,
	private val sourcePath: String,
	private val targetPath: String,
	private val transfer: String
) : StreamFactory {
	override fun createSink(path: String, size: Long): net.schmizz.sshj.common.i_2.b_2 {
		transferSession.startFile(
			sourcePath, targetPath, transfer, size
		)
		// The per-file count is reset so this file's progress starts at zero and does not carry
		// over the previous file's bytes.
		transferSession.copiedBytes = 0
		return NavigationListener(
			transferSession
		)
	}
	
	/**
	 * The name is ignored, so this same factory serves every file.
	 */
	override fun withFileName(fileName: String): StreamFactory {
		return this
	}
}
