package app.camera

import b6.d_2
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/**
 * Hands out the caller's own stream, so received bytes stay readable in memory.
 */
class ByteArrayFileSink (
    private val stream: ByteArrayOutputStream
)  : d_2() {
    override fun getOutputStream(): OutputStream {
        return stream
    }
}
