/*
 * Reads each requested device by running cat on its w1_slave file over SSH and parses the number
 * after "t=" as thousandths of a degree. It stores one entry per address in temperatures, with
 * null when the tag is missing, the number does not parse or an exception occurs. A command that
 * returns nothing stops the loop with a GenericError. ReadMode decides the side effects:
 * CONFIG_WIDGET shows a cancelable LoadingDialog, and WIDGET closes the SSH client after reading.
 * The listener gets the map and a message, or onReadCancelled when the task is cancelled.
 */
package app.onewire

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import app.purchase.Ds18b20NotFoundFailure
import app.purchase.MessageBase
import app.sftp.GenericError
import app.sftp.HostKeyStore
import app.terminal.LoadingDialog
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * Task asincrono per la lettura effettiva delle temperature 1-Wire tramite comandi SSH.
 */
class TemperatureReadTask(
    context: Context,
    private val sshManager: SSHManager,
    private val mode: ReadMode,
    var listener: TemperatureListener?
) : AsyncTask<String, Void, MessageBase?>() {

    var progressDialog: LoadingDialog? = null
    private val contextRef = WeakReference(context)
    private val hostKeyStore = HostKeyStore(context)
    /**
     * Filled on the background thread and handed to the listener in onPostExecute; HashMap keeps
     * no order, and a repeated address keeps its last value.
     */
    val temperatures: MutableMap<String, Float?> = HashMap()

    override fun doInBackground(vararg addresses: String): MessageBase? {
        if (isCancelled) return null
        if (!sshManager.isConnected) {
            // The failure message from connect becomes the task result directly, leaving
            // temperatures empty.
            val error = sshManager.connect(hostKeyStore.loadHostKeys())
            if (error != null) return error
        }

        for (address in addresses) {
            if (isCancelled) return null
            var temp: Float? = null
            try {
                val ris = sshManager.execute(
                    String.format(Locale.ENGLISH, "cat %s%s/w1_slave", ONE_WIRE_DIR_PATH, address)
                ) ?: run {
                    // Widget mode closes the client here too, because this early return skips the
                    // close after the loop.
                    if (mode == ReadMode.WIDGET) {
                        sshManager.closeClient()
                    }
                    return GenericError("Error sending command: " + String.format(Locale.ENGLISH, "cat %s%s/w1_slave", ONE_WIRE_DIR_PATH, address))
                }
                
                // Example: output ending in "t=23125" captures "23125", giving 23125 / 1000 =
                // 23.125; ".+" stops at the line end.
                val m = Pattern.compile("t=(.+)").matcher(ris.output)
                if (!m.find()) {
                    // Impossibile trovare il tag 't=' dell'uscita
                    ris.output
                } else {
                    val tempStr = m.group(1)
                    if (tempStr != null) {
                        try {
                            temp = tempStr.toFloat() / 1000
                        } catch (e: Exception) {
                            // value not parsable, temperature stays null
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.message
            }
            // A failed parse still stores null for the address, so onPostExecute can detect an
            // unreadable sensor.
            temperatures[address] = temp
        }

        if (mode == ReadMode.WIDGET) {
            sshManager.closeClient()
        }
        return null
    }

    override fun onCancelled() {
        super.onCancelled()
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            // ignored
        }
        listener?.onReadCancelled()
    }

    override fun onPostExecute(result: MessageBase?) {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            // ignored
        }

        var finalResult = result
        // With no error message, a single null temperature turns the whole read into
        // Ds18b20NotFoundFailure, though the map still carries the readable values; an empty
        // address list never triggers it.
        if (finalResult == null && temperatures.values.any { it == null }) {
            finalResult = Ds18b20NotFoundFailure()
        }

        listener?.onTemperaturesRead(temperatures, finalResult)
    }

    override fun onPreExecute() {
        if (mode == ReadMode.CONFIG_WIDGET) {
            val ctx = contextRef.get()
            if (ctx is Activity) {
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which
                // dismisses this dialog and notifies onReadCancelled.
                val listenerCancel: () -> Unit = {
                    sshManager.disconnect()
                    cancel(true)
                    progressDialog?.textView?.setText(R.string.annullamento_in_corso)
                }
                progressDialog = LoadingDialog.create(
                    ctx,
                    ctx.getString(R.string.lettura),
                    false,
                    listenerCancel
                )
            }
        }
    }

    /**
     * CLASSIC adds no behaviour in this class; only CONFIG_WIDGET and WIDGET change dialog and
     * client handling.
     */
    enum class ReadMode { CLASSIC, CONFIG_WIDGET, WIDGET }

    interface TemperatureListener {
        fun onTemperaturesRead(temperatures: Map<String, Float?>, result: MessageBase?)
        fun onReadCancelled()
    }

    companion object {
        private const val ONE_WIRE_DIR_PATH = "/sys/bus/w1/devices/"
    }
}
