/*
 * Describes a remote host's login settings: address, port, timeout, user, password and an optional
 * private key. The constructor checks its arguments and throws ParametroNonValidoException on a
 * blank name or address, a port outside 1 to 65535 or a negative timeout. Text properties are
 * stored as given but read back trimmed, and equality, hashing and toString all see the trimmed
 * values. The key content comes either from a cached string or from parsing the file at keyPath on
 * each read.
 */
package app.contextmenu

import it.Bratatix.androidutilsx.exceptions.ParametroNonValidoException
import it.ettoregallina.raspcontroller.huawei.R
import java.io.File
import java.io.FileInputStream
import java.io.Serializable
import keys.PrivateKeyData

class Device(
    nome: String,
    ipAddress: String,
    porta: Int,
    timeout: Int,
    userName: String,
    var password: String?
) : Serializable {
    var name: String = ""
        get() = field.trim()
        set(value) {
            // Blank or whitespace-only names are rejected before the field changes, so a failed
            // rename keeps the old name; the value is stored untrimmed and trimmed only when read.
            if (value.trim().isEmpty()) throw ParametroNonValidoException(value, R.string.nome)
            field = value
        }
    var ipAddress: String = ""
        get() = field.trim()
        private set
    var user: String = userName
        get() = field.trim()
    var port: Int = 22
        private set
    var keyPath: String? = null
    var cachedKeyContent: String? = null
    var rsaPassphrase: String? = null
    var isUseRsa: Boolean = false
    var notes: String? = null

    var timeout: Int = 10
        private set

    init {
        this.name = nome
        if (ipAddress.trim().isEmpty()) throw ParametroNonValidoException(ipAddress, R.string.indirizzo_ip)
        this.ipAddress = ipAddress
        // Both ends are valid ports: 1 and 65535 pass, while 0 and 65536 throw.
        if (porta <= 0 || porta > 65535) throw ParametroNonValidoException(porta, R.string.porta)
        this.port = porta
        // Zero is accepted; only negative values throw.
        if (timeout < 0) throw ParametroNonValidoException(timeout, R.string.timeout)
        this.timeout = timeout
    }

    val rSAKeyContent: String?
        get() {
            // A cached string wins over keyPath, and the file result is never written back into
            // cachedKeyContent, so each read without a cache opens and parses the file again.
            if (cachedKeyContent != null) return cachedKeyContent

            val keyPath = this.keyPath ?: return null

            val file = File(keyPath)
            var keyData: PrivateKeyData? = null
            try {
                FileInputStream(file).use { fis ->
                    val keyBytes: ByteArray? = PrivateKeyData.readBytes(fis)

                    if (keyBytes != null) keyData = PrivateKeyData(keyBytes)
                }
            } catch (e: Exception) {
                // Any failure opening or parsing the file is printed and the getter returns null,
                // the same result as having no key path.
                e.printStackTrace()
            }
            return keyData?.toString()
        }

    /**
     * The check runs on the trimmed user and is case-sensitive, so " root" counts but "Root" does
     * not.
     */
    val isRoot: Boolean
        get() = this.user == "root"

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (javaClass != obj?.javaClass) return false
        obj as Device
        if (name != obj.name) return false
        if (ipAddress != obj.ipAddress) return false
        if (port != obj.port) return false
        if (timeout != obj.timeout) return false
        if (user != obj.user) return false
        if (password != obj.password) return false
        if (rsaPassphrase != obj.rsaPassphrase) return false
        if (isUseRsa != obj.isUseRsa) return false
        if (keyPath != obj.keyPath) return false
        // Reading rSAKeyContent on both devices may open both key files, so equals can do file
        // I/O.
        if (rSAKeyContent != obj.rSAKeyContent) return false
        if (notes != obj.notes) return false
        return true
    }

    override fun hashCode(): Int {
        // Every field hashed here is also compared in equals, so equal devices always get equal
        // hashes; 1231 and 1237 are the usual Boolean hash values.
        var result = if (password == null) 0 else password.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + ipAddress.hashCode()
        result = 31 * result + port
        result = 31 * result + timeout
        result = 31 * result + if (rsaPassphrase == null) 0 else rsaPassphrase.hashCode()
        result = 31 * result + (if (isUseRsa) 1231 else 1237)
        result = 31 * result + if (notes == null) 0 else notes.hashCode()
        return result
    }

    override fun toString(): String {
        // Password and passphrase print as **** when set and as null when not; keyPath, key
        // content and notes are left out.
        return (StringBuilder("Dispositivo(nome=")
            .append(name)
            .append(", ip=").append(ipAddress)
            .append(", user=").append(user)
            .append(", password=").append(if (password == null) null else "****")
            .append(", porta=").append(port)
            .append(", timeout=").append(timeout)
            .append(", rsaPassphrase=").append(if (rsaPassphrase == null) null else "****")
            .append(", useRsa=").append(isUseRsa)
            .append(')')).toString()
    }
}
