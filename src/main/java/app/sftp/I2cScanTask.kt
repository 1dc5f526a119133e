/*
 * Runs i2cdetect on bus 1 over SSH in the background and turns its table into hex address strings.
 * When the command is not found, it installs i2c-tools and retries once. On success doInBackground
 * stores the addresses and returns null; otherwise it returns a MessageBase describing the
 * failure. onPostExecute hands both values to the listener. Cancellation is checked between remote
 * steps and also ends with a null result.
 */
package app.sftp

import android.content.Context
import app.purchase.I2cNotEnabledFailure
import app.purchase.I2cPinsOutFailure
import app.purchase.MessageBase
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Task background per eseguire la scansione I2C.
 */
class I2cScanTask(
    context: Context,
    ssh: SSHManager,
    private val filter: List<String>?,
    private val scanListener: ScanListener?
) : SshSetupTask<Void?, MessageBase?>(context, ssh, false, scanListener) {

    companion object {
        private val i2cPackages = listOf("i2c-tools")
    }

    /**
     * Set only on the success branch; it stays null after any failure or cancellation, and
     * onPostExecute then passes an empty list.
     */
    private var addresses: List<String>? = null

    override fun doInBackground(vararg params: Void?): MessageBase? {
        return try {
            if (isCancelled) return null

            // connect() gives null on success; any other message becomes the task result through
            // the final else branch.
            var error: MessageBase? = connect()

            if (error == null) {
                if (isCancelled) return null

                publishResource(R.string.lettura_indirizzi)
                var commandResult = ssh.execute("sudo /usr/sbin/i2cdetect -y 1")
                    ?: return GenericError("Error sending command: sudo /usr/sbin/i2cdetect -y 1")

                var output = commandResult.output

                // A "not found" shell message means the tool is missing; a message from
                // installPackages ends the task, otherwise the scan is repeated exactly once.
                if (output.contains("not found")) {
                    if (isCancelled) return null

                    error = installPackages(i2cPackages)
                    if (error != null) return error

                    if (isCancelled) return null

                    commandResult = ssh.execute("sudo /usr/sbin/i2cdetect -y 1")
                        ?: return GenericError("Error sending command: sudo /usr/sbin/i2cdetect -y 1")

                    output = commandResult.output
                }

                val errorOutput = output.trim()
                // Either text means the I2C device file cannot be opened, so this is reported as
                // I2C not being enabled rather than as a parse failure.
                if (errorOutput.startsWith("Error: Could not open file") || output.contains("No such file or directory")) {
                    return I2cNotEnabledFailure(output)
                }

                if (isCancelled) return null
                val addressList = parseI2cAddresses(output)

                if (addressList != null) {
                    // More than 70 responding cells out of the 8x16 table gives I2cPinsOutFailure
                    // instead of a list.
                    if (addressList.size > 70) {
                        I2cPinsOutFailure()
                    } else {
                        // With a filter, only scanned addresses that also appear in it are kept,
                        // e.g. filter ["0x48"] and scan ["0x48", "0x76"] gives ["0x48"]; without a
                        // filter all are kept.
                        addresses = filter?.let { f -> addressList.filter { i -> f.contains(i) } } ?: addressList
                        null
                    }
                } else {
                    // Output that is not the nine-line table is returned as the message, prefixed
                    // with an OS warning when the remote system is not Raspbian or Debian.
                    MessageBase(OsNameChecker.addOsCompatibilityWarning(ssh, output, contextRef))
                }
            } else {
                error
            }
        } catch (e: Exception) {
            // Any exception becomes a result carrying its message, so the listener still gets its
            // callback.
            e.printStackTrace()
            MessageBase(e.message)
        }
    }

    // L'output di i2cdetect ha una riga di intestazione e 8 righe di indirizzi
    private fun parseI2cAddresses(output: String): List<String>? {
        val lines = output.trim().lines()
        if (lines.size != 9) {
            return null
        }

        val addressList = mutableListOf<String>()

        for (i in 1..8) {
            // Token 0, the row label such as "40:", is skipped. Empty tokens from repeated spaces
            // and "--" cells fail the hex parse and are dropped, so a cell "48" becomes "0x48".
            lines[i].trim().split(
                " "
            ).let { list ->
                for (j in 1 until list.size) {
                    val addr = list[j].trim()
                    val isHex = try {
                        addr.toInt(16)
                        true
                    } catch (e: NumberFormatException) {
                        false
                    }
                    if (isHex) {
                        addressList.add("0x${addr}")
                    }
                }
            }
        }

        return addressList
    }

    override fun onPreExecute() {
        publishResource(R.string.lettura_indirizzi)
    }

    override fun onPostExecute(result: MessageBase?) {
        // Always delivers a list, empty when addresses was never set, together with the error or
        // null.
        scanListener?.onAddressesFound(addresses.orEmpty(), result)
    }

    interface ScanListener : ProgressListener {
        fun onAddressesFound(list: List<String>, error: MessageBase?)
    }
}
