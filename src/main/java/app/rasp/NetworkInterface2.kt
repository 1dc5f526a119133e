package app.rasp

/**
 * The standard base network interface to gather info from.
 *
 * @property prefix The text that marks the interface in network details.
 */
enum class NetworkInterface2(val prefix: String) {
    /**
     * The spaces and colon keep a prefix from matching inside longer names such as " veth0: ".
     */
    LO(" lo: "),

    ETH0(" eth0: "),

    WLAN0(" wlan0: ")
}
