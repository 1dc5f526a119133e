/*
 * Holds a private key's raw bytes together with its own SSH client, which KeyCheckTask uses to
 * parse them. toString exposes the bytes as UTF-8 text. The companion reads key streams with a
 * size limit. When the class is first initialized, before any instance exists, the companion also
 * registers BouncyCastle as the first security provider.
 */
package keys

import net.schmizz.sshj.DefaultConfig
import net.schmizz.sshj.SSHClient
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.io.IOException
import java.io.InputStream
import java.security.Security

class PrivateKeyData(val bytes: ByteArray) {

    val sshClient: SSHClient

    companion object {
        @Throws(IOException::class)
        fun readBytes(stream: InputStream?): ByteArray? {
            if (stream == null) {
                return null
            }
            val size = stream.available()
            // chiavi troppo grandi non vengono lette
            if (size > 300000) {
                stream.close()
                return null
            }
            var totBytesRead = 0
            val result = ByteArray(size)
            try {
                while (totBytesRead < size) {
                    val bytesRead = stream.read(result, totBytesRead, size - totBytesRead)
                    if (bytesRead <= 0) {
                        break
                    }
                    totBytesRead += bytesRead
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                stream.close()
            }
            return result
        }

        init {
            // insertProviderAt does nothing when a provider named "BC" is already installed, so
            // that one is removed first; the new one then gets top priority.
            Security.removeProvider("BC")
            Security.insertProviderAt(BouncyCastleProvider(), 1)
        }
    }

    init {
        this.sshClient = SSHClient(DefaultConfig())
    }

    /**
     * Decodes the whole array as UTF-8, and KeyCheckTask passes this text to loadKeys.
     */
    override fun toString(): String {
        return String(bytes, Charsets.UTF_8)
    }
}
