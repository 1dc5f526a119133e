/*
 * Holds the shared state of a subnet ping scan: the executor that runs the ping tasks and a
 * stopped flag that IpSearchTask polls to abort. PingTask checks one address and reports the
 * result to the ScanListener on the main thread.
 */
package app.contextmenu

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.math.BigInteger
import java.net.InetAddress
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

class IpScanner {
    var executor: ExecutorService? = null
    var stopped = false

    // Bytes of an IPv4 address given as int, most significant first
    fun intToByteArray(value: Int): ByteArray {
        return BigInteger.valueOf(value.toLong()).toByteArray()
    }

    class PingTask(private val address: InetAddress, @JvmField val listener: ScanListener) : Callable<Boolean?> {
        @Throws(IOException::class)
        override fun call(): Boolean? {
            // Waits at most 300 ms; an IOException here propagates to the executor, and the
            // listener gets no call for this host.
            val isReachable: Boolean = address.isReachable(300)
            val host: HostInfo? = if (isReachable) HostInfo(address) else null
            mainHandler.post {
                listener.onDeviceFound(host)
            }
            return isReachable
        }
    }

    interface ScanListener {
        fun onScanFinished()
        /**
         * Called once per pinged host, with null when the host did not answer.
         */
        fun onDeviceFound(host: HostInfo?)
        fun onProgress(progress: Int)
    }

    companion object {
        val processorCount: Int = Runtime.getRuntime().availableProcessors()
        /**
         * Posts to the main looper, so every listener callback runs on the UI thread.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
