/*
 * Scans the local Wi-Fi subnet for hosts that answer a ping. It reads the device and gateway
 * addresses from DHCP, finds the prefix length from the matching network interface, builds the
 * host addresses without the gateway and the device itself, capped at 1024, and runs a PingTask
 * for each on scanner.executor, which has to be set before invoke or no host is pinged. The
 * listener gets onProgress with the host count, then one onDeviceFound per host, then
 * onScanFinished unless the scan was stopped. Setting scanner.stopped makes the loops shut the
 * executor down and return.
 */
package app.contextmenu

import android.content.Context
import android.net.wifi.WifiManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.math.BigInteger
import java.net.InetAddress
import java.net.InterfaceAddress
import java.net.NetworkInterface
import java.nio.ByteOrder
import java.util.Arrays
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

class IpSearchTask(private val context: Context, private val scanner: IpScanner, private val listener: IpScanner.ScanListener) : () -> Unit {
    override fun invoke(): Unit {
        val wifiManager = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcpInfo = wifiManager.dhcpInfo

        var deviceIp = dhcpInfo.ipAddress
        // The DHCP address is reversed on little-endian devices so that the first octet sits in
        // the most significant byte, as the mask and the byte conversions expect.
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) deviceIp = Integer.reverseBytes(deviceIp)

        val prefix = getSubnetPrefixLength((deviceIp).toLong())
        // A prefix of 0 means no interface or usable prefix was found; the scan then ends without
        // calling any listener method.
        if (prefix == 0.toShort()) return

        var intMask = 0
        for (i in 0 until prefix) {
            if (scanner.stopped) {
                scanner.executor?.shutdown()
                return
            }
            // Sets the top prefix bits from the left: prefix 24 gives 0xFFFFFF00, which keeps the
            // first three octets of the device address as the network.
            intMask = intMask or (1 shl (31 - i))
        }

        val networkIp = deviceIp and intMask

        // Offsets run from 0 to 2^(32-prefix) - 2: prefix 24 gives 255 offsets (0 to 254), prefix
        // 20 would give 4095 and is capped at 1024, and prefix 32 gives none.
        val ipRange = Math.min(Math.pow(2.0, (32 - prefix).toDouble()).toInt() - 1, 1024)

        FirebaseCrashlytics.getInstance().log("startIpSearch(): Prefix=" + prefix + ", Range=" + ipRange)

        val gatewayIntIp = if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) Integer.reverseBytes(dhcpInfo.gateway) else dhcpInfo.gateway
        val gatewayByteIp: ByteArray = scanner.intToByteArray(gatewayIntIp)
        val deviceByteIp: ByteArray = scanner.intToByteArray(deviceIp)

        val hosts: MutableList<InetAddress> = ArrayList<InetAddress>()
        for (i in 0..<ipRange) {
            if (scanner.stopped) {
                scanner.executor?.shutdown()
                return
            }

            val hostIp = networkIp or i
            val hostByteIp: ByteArray = scanner.intToByteArray(hostIp)

            // Skipping the gateway and the device means onProgress can report up to two fewer
            // hosts than ipRange.
            if (Arrays.equals(hostByteIp, gatewayByteIp)) continue
            if (Arrays.equals(hostByteIp, deviceByteIp)) continue

            val address: InetAddress = InetAddress.getByAddress(hostByteIp)
            hosts.add(address)
        }

        IpScanner.mainHandler.post {
            listener.onProgress(hosts.size)
        }

        val pingTaskList = hosts.map { IpScanner.PingTask(it, listener) }

        try {
            // invokeAll blocks until every PingTask has finished; a rejection, such as after a
            // stop has shut the executor down, is printed and the scan goes on to shutdown.
            scanner.executor?.invokeAll(pingTaskList)
        } catch (e: RejectedExecutionException) {
            e.printStackTrace()
        }

        scanner.executor?.shutdown()
        try {
            // Waits up to 5 minutes for tasks still running and interrupts them if they have not
            // ended by then.
            val terminato = scanner.executor?.awaitTermination(5, TimeUnit.MINUTES)
            if (terminato == false) scanner.executor?.shutdownNow()
        } catch (interruptedException: InterruptedException) {
            scanner.executor?.shutdownNow()
        }

        if (!scanner.stopped) {
            IpScanner.mainHandler.post { listener.onScanFinished() }
        }
    }

    private fun getSubnetPrefixLength(ip: Long): Short {
        return try {
            val inetAddress: InetAddress? = InetAddress.getByAddress(BigInteger.valueOf(ip).toByteArray())

            if (inetAddress == null) return 0

            val networkInterface: NetworkInterface? = NetworkInterface.getByInetAddress(inetAddress)

            if (networkInterface == null) return 0

            for (interfaceAddress: InterfaceAddress in networkInterface.getInterfaceAddresses()) {
                // A stop during the lookup returns 0, which makes invoke end the scan early.
                if (scanner.stopped) return 0

                val prefix: Short = interfaceAddress.getNetworkPrefixLength()
                // Returns the first prefix of at most 32; longer ones such as 64 cannot be IPv4
                // prefixes and are skipped.
                if (prefix <= 32) return prefix
            }

            0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
}
