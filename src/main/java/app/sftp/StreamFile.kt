/*
 * Exposes an input stream held in a mutable reference as an sshj in-memory source, reporting its
 * length through available().
 */
package app.sftp

import net.schmizz.sshj.xfer.InMemorySourceFile
import java.io.InputStream
import kotlin.jvm.internal.Ref

/**
 * File sorgente letto da uno stream.
 */
class StreamFile(
    private val stream: Ref.ObjectRef<InputStream>,
    private val name: String
) : InMemorySourceFile() {
    override fun getInputStream(): InputStream = stream.element
    override fun getName() = name
    override fun getLength(): Long = stream.element.available().toLong()
}
