/*
 * Connects over SSH if needed, runs sudo modprobe for w1-gpio and then w1-therm, opens an SFTP
 * session and keeps the device-directory entries whose names have two alphanumerics, a hyphen and
 * twelve alphanumerics. Failures and any modprobe output are stored in the public result field
 * rather than thrown. onPostExecute then passes both the address array and that message to the
 * ScanListener on the main thread. Cancelling disconnects the SSH session.
 */
package app.onewire

import android.content.Context
import android.os.AsyncTask
import app.purchase.Ds18b20NotFoundFailure
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.HostKeyStore
import app.sftp.PermissionError
import app.sftp.ProgressListener
import app.sftp.SftpClient
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.ssh.SftpServerInstaller
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.connection.ConnectionException
import java.lang.ref.WeakReference
import java.util.regex.Pattern

/**
 * Task asincrono per l'individuazione dei sensori 1-Wire.
 * Lavora inizializzando i moduli del kernel, verificando la connettività SFTP
 * e scansionando la directory /sys/bus/w1/devices/ filtrando gli indirizzi validi.
 */
class OneWireDiscoveryTask(
    context: Context,
    private val sshManager: SSHManager,
    var listener: ScanListener?,
) : AsyncTask<Void, Void, Array<String>>() {

    /**
     * Set on the background thread and possibly replaced in onPostExecute, so it is only
     * meaningful once the task has finished.
     */
    var result: MessageBase? = null
    /**
     * Weak reference so the task does not keep the Context alive; it may be null by the time
     * onPreExecute or the SFTP installer reads it.
     */
    private val contextRef = WeakReference(context)
    private val hostKeyStore = HostKeyStore(context)

    override fun doInBackground(vararg params: Void?): Array<String>? {
        val addresses: Array<String>?
        var sftpClient: SftpClient? = null
        try {
            if (isCancelled) return null

            if (!sshManager.isConnected) {
                // A non-null return from connect is the failure message; null means the session is
                // up.
                val tempResult = sshManager.connect(hostKeyStore.loadHostKeys())
                if (tempResult != null) {
                    result = tempResult
                    return null
                }
            }

            if (isCancelled) return null

            val w1GpioResult = sshManager.execute(
                "sudo /sbin/modprobe w1-gpio"
            ) ?: run {
                result = GenericError("Error sending command: sudo /sbin/modprobe w1-gpio")
                return null
            }
            if (isCancelled) return null

            val w1ThermResult = sshManager.execute(
                "sudo /sbin/modprobe w1-therm"
            ) ?: run {
                result = GenericError("Error sending command: sudo /sbin/modprobe w1-therm")
                return null
            }

            // Module output is kept as the result but scanning still goes on; onPostExecute later
            // checks this text for the missing w1-gpio module message.
            if (w1GpioResult.output.isNotEmpty() || w1ThermResult.output.isNotEmpty()) {
                result = MessageBase(w1GpioResult.output + "\n" + w1ThermResult.output)
            }

            if (isCancelled) return null

            // An SFTPEOFException is handled by having SftpServerInstaller install a server and
            // open the session instead.
            sftpClient = try {
                sshManager.openSftp()
            } catch (e: SSHManager.SFTPEOFException) {
                val sftpServerInstaller = SftpServerInstaller(contextRef.get(), sshManager)
                sftpServerInstaller.installAndOpenSftp()
            }

            // Thrown rather than returned so the catch-all below records a result and finally
            // still closes the client.
            if (isCancelled) throw InterruptedException()

            addresses = sftpClient?.listFiles(ONE_WIRE_DIR_PATH, true)
                ?.filter {
                    // find() matches anywhere in the name: "28-0316a2790bff" has 2 characters, a
                    // hyphen and 12 more, so it passes, while a name with no hyphen fails.
                    Pattern.compile("[a-zA-Z0-9]{2}-[a-zA-Z0-9]{12}").matcher(it.name).find()
                }
                ?.map { it.name }
                ?.toTypedArray()
        } catch (e: ConnectionException) {
            // Must stay before the generic Exception catch, or connection errors would no longer
            // become PermissionError.
            result = PermissionError(e.message)
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            result = MessageBase(e.message)
            return null
        } finally {
            // Runs on every exit, including the early returns, so an opened SFTP session is always
            // released.
            sftpClient?.close()
        }
        // Null when no SFTP client was obtained; empty when no entry matched.
        return addresses
    }

    override fun onCancelled() {
        super.onCancelled()
        sshManager.disconnect()
    }

    override fun onPostExecute(result: Array<String>?) {
        if (result.isNullOrEmpty()) {
            val localResult = this.result
            // With no addresses, a missing message or the missing w1-gpio module text becomes
            // Ds18b20NotFoundFailure; any other message is kept.
            if (localResult == null || localResult.getMessage()?.contains("Module w1-gpio not found in directory", ignoreCase = false) == true) {
                this.result = Ds18b20NotFoundFailure()
            }
        }

        listener?.onAddressesLoaded(result, this.result)
    }

    override fun onPreExecute() {
        val ctx = contextRef.get()
        if (ctx != null) {
            listener?.onProgress(ctx.getString(R.string.lettura_indirizzi))
        }
    }

    interface ScanListener : ProgressListener {
        fun onAddressesLoaded(addresses: Array<String>?, result: MessageBase?)
    }

    companion object {
        private const val ONE_WIRE_DIR_PATH = "/sys/bus/w1/devices/"
    }
}
