/*
 * Runs one of two SSH jobs on a background thread, chosen by the constructor through mode. In mode
 * 0 it runs a command and decodes the command's standard output as a Bitmap for a CaptureCallback.
 * In mode 1 it reads the direction and value of each pin in a GpioPin list through sysfs, for a
 * GpioListCallback. Both modes connect first with the stored host keys when not yet connected.
 * payload, callback and result are typed Any and cast according to mode, so they must match the
 * constructor used. Mode 1 writes each pin's state into the given list in place and returns only
 * an optional error.
 */
package app.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import app.gpio.GpioListCallback
import app.gpio.GpioPin
import app.purchase.GpioReadError
import app.purchase.MessageBase
import app.sftp.HostKeyStore
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.connection.channel.direct.Session
import net.schmizz.sshj.connection.channel.direct.SessionChannel
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

class GpioTask : AsyncTask<Void?, Void?, Any?> {

    private val mode: Int
    var callback: Any?
    private val sshManager: SSHManager
    private val payload: Any
    private val hostKeyStore: HostKeyStore
    /**
     * Serves two roles: in mode 1 it holds a WeakReference to the activity for onPreExecute; in
     * mode 0 it stays null unless connecting fails, when it holds that message for onResult. The
     * onPostExecute parameter of the same name shadows it, hence this.result there.
     */
    private var result: Any? = null

    // Capture constructor
    constructor(
        context: Context, sshManager: SSHManager, command: String,
        callback: CaptureCallback?) : super() {
        mode = 0
        this.hostKeyStore = HostKeyStore(context)
        this.sshManager = sshManager
        payload = command
        this.callback = callback
    }

    // Multigpio constructor
    constructor(
        activity: Activity, sshManager: SSHManager,
        gpios: List<GpioPin>, callback: GpioListCallback?) : super() {
        mode = 1
        this.hostKeyStore = HostKeyStore(activity)
        this.sshManager = sshManager
        payload = gpios
        this.callback = callback
        result = WeakReference(activity)
    }


    override fun doInBackground(vararg params: Void?): Any? {
        return when (mode) {
            // Any mode other than 0 runs the GPIO read.
            0 -> taskCapture()
            else -> taskMultiGpio()
        }
    }

    private fun taskCapture(): Bitmap? {
        if (isCancelled) return null

        if (!sshManager.isConnected) {
            val messaggioConnessione = sshManager.connect(hostKeyStore.loadHostKeys())
            if (messaggioConnessione != null) {
                result = messaggioConnessione
                return null
            }
        }

        if (isCancelled) return null

        var canale: Session? = null
        var bitmap: Bitmap? = null

        try {
            canale = sshManager.client?.startSession()
            if (canale != null) {
                // Throwing here jumps to finally, so the session just opened is still closed on
                // cancellation.
                if (isCancelled) throw InterruptedException()
                val channel = canale as SessionChannel
                channel.exec(payload as String)
                // Waits up to 60 seconds for the command before reading. The picture is taken from
                // the channel's standard output, so the command must print it there.
                channel.join(60, TimeUnit.SECONDS)
                val inputStream = channel.inputStream
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (canale != null) {
                try {
                    canale.close()
                } catch (ignored: Exception) {}
            }
        }

        return bitmap
    }

    private fun taskMultiGpio(): MessageBase? {
        @Suppress("UNCHECKED_CAST")
        val gpios = payload as MutableList<GpioPin>
        // An empty list returns at once, without connecting.
        if (gpios.isEmpty()) return null

        try {
            if (isCancelled) return null

            if (!sshManager.isConnected) {
                val messaggioConnessione = sshManager.connect(hostKeyStore.loadHostKeys())
                // The connection message is returned rather than stored, because result holds the
                // activity reference in this mode.
                if (messaggioConnessione != null) return messaggioConnessione
            }

            for (gpio in gpios) {
                if (isCancelled) return null

                // Exporting
                val exportingCommand = String.format(Locale.ENGLISH,
                    "sudo tee /sys/class/gpio/export <<< \"%s\" > /dev/null", gpio.number)
                val getDirectionCommand = String.format(Locale.ENGLISH,
                    "sudo cat %s/direction", gpio.sysfsPath())
                val getValueCommand = String.format(Locale.ENGLISH,
                    "sudo cat %s/value", gpio.sysfsPath())
                // Trace for pin 17 with sysfs path P: if P exists, only "sudo cat P/direction &&
                // sudo cat P/value" runs. Otherwise 17 is first written to /sys/class/gpio/export
                // through tee, and the && chain stops at the first step that fails.
                val batchGetCommand = String.format(Locale.ENGLISH,
                    "%s && %s", getDirectionCommand, getValueCommand)
                val command = String.format(Locale.ENGLISH,
                    "%s && %s && %s", exportingCommand, getDirectionCommand, getValueCommand)

                // Check if the GPIO is already in /sys/class/gpio
                val finalCommand = String.format(Locale.ENGLISH,
                    "if sudo [ -e %s ] ; then %s ; else %s ; fi", gpio.sysfsPath(),
                    batchGetCommand, command)

                val response = sshManager.execute(finalCommand)
                // A null response aborts the whole loop: later pins stay untouched and the caller
                // gets a GpioReadError.
                if (response == null) {
                    val message = "Error sending the command: $finalCommand"
                    return GpioReadError(message)
                } else {

                    // Output is split on CR, LF and tab, so "out\n1" gives ["out", "1"] and a
                    // valid pin. Any other piece count, such as an error line, marks only this pin
                    // invalid, and the loop continues.
                    val lines = response.output.split("[\\r\\n\\t]".toRegex())
                    if (lines.size == 2) {
                        gpio.valid = true
                        gpio.parseDirection(lines[0])
                        gpio.parseValue(lines[1])
                    } else {
                        gpio.valid = false
                        Log.w(GpioTask::class.java.simpleName, "Impossibile leggere lo stato del Gpio "
                                + gpio.number + ". Response: " + response.output)
                    }
                }
            }
            return null

        } catch (e: Exception) {
            // Any exception ends the loop, and its text becomes the GpioReadError message.
            return GpioReadError(e.message)
        }
    }

    override fun onPreExecute() {
        when (mode) {
            1 -> {
                // The activity may already be gone, in which case no progress text is sent.
                val activity = (result as WeakReference<*>).get() as Activity?
                if (activity != null) {
                    (callback as GpioListCallback?)?.onProgress(activity.getString(R.string.lettura))
                }
            }
            else -> super.onPreExecute()
        }
    }

    override fun onPostExecute(result: Any?) {
        when (mode) {
            1 -> {
                val message = result as MessageBase?
                if (!isCancelled) {
                    // The list is empty on success; otherwise it holds the single error. Pins are
                    // passed back from payload, which the loop updated in place.
                    val messages: MutableList<MessageBase> = ArrayList()
                    if (message != null) messages.add(message)
                    (callback as GpioListCallback?)?.onGpiosRead(payload as MutableList<GpioPin>, messages)
                }
            }
            else -> {
                // The bitmap is null when the session, command or decoding failed; this.result
                // carries a connection error if there was one.
                val bitmap = result as Bitmap?
                super.onPostExecute(bitmap)
                (callback as CaptureCallback?)?.onResult(bitmap, this.result as MessageBase?)
            }
        }
    }

    /**
     * Both modes drop the SSH connection, but only a capture callback is told of the cancellation.
     */
    override fun onCancelled() {
        when (mode) {
            1 -> {
                super.onCancelled()
                sshManager.disconnect()
            }
            else -> {
                super.onCancelled()
                sshManager.disconnect()
                (callback as CaptureCallback?)?.onCancel()
            }
        }
    }
}
