/*
 * Supplies sshj an in-memory source of zero bytes, named after the last component of the given
 * path.
 */
package app.sftp

import net.schmizz.sshj.xfer.InMemorySourceFile
import java.io.File
import java.io.InputStream

/**
 * File vuoto.
 */
class EmptyFile(val path: String) : InMemorySourceFile() {
    override fun getInputStream(): InputStream = "".toByteArray(Charsets.UTF_8).inputStream()
    override fun getName(): String = File(path).name
    override fun getLength() = 0L
}
