package app.sftp

import b6.e_2
import java.io.File
import java.io.InputStream

/**
 * File vuoto.
 */
class EmptyFile(val path: String) : e_2() {
    /**
     * Returns a fresh empty stream on every call, matching the size of 0.
     */
    override fun getInputStream(): InputStream = "".toByteArray(Charsets.UTF_8).inputStream()
    override fun getName(): String = File(path).name
    override fun i() = 0L
}
