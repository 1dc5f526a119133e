package info

/**
 * Un blocco di informazioni per la diagnostica: titolo e testo.
 */
interface DeviceInfoSource {
    val title: String
    val deviceInfo: String
}
