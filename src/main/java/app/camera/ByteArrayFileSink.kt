/*
 * Lets an sshj SFTP download write into a caller-owned in-memory buffer; both getOutputStream
 * forms return that same stream, and the length is the buffer's current size.
 */
package app.camera

import net.schmizz.sshj.xfer.InMemoryDestFile
import java.io.ByteArrayOutputStream
import java.io.OutputStream

class ByteArrayFileSink (
    private val stream: ByteArrayOutputStream
)  : InMemoryDestFile() {
    override fun getOutputStream(): OutputStream {
        return stream
    }

    override fun getOutputStream(append: Boolean): OutputStream = stream

    override fun getLength(): Long = stream.size().toLong()
}
