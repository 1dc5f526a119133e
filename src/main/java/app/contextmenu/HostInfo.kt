package app.contextmenu

import java.net.InetAddress

/**
 * A host that answered the LAN search. The names are resolved once, on the scanning thread.
 */
class HostInfo(address: InetAddress) {
    @JvmField val ipAddress: String = address.hostAddress ?: ""
    @JvmField val name: String = address.hostName
    @JvmField val fqdn: String = address.canonicalHostName
}
