package info

import java.io.Serializable

/**
 * Dati di licenza e installazione raccolti da PurchaseChecker per la schermata di diagnostica.
 */
class AppData : Serializable {
    var featureEnabled = false
    var packageKeys: Array<String> = arrayOf()
    var vfEven = false
    var vf = 0
    var vfk = 0
    var ready = false
    var flavor = ""
    var nativeCode: String? = null
    var resolvedKeys: Array<String> = arrayOf()
    var hmsAvailable: Boolean? = null
    var infoMap = LinkedHashMap<String, String>()
}
