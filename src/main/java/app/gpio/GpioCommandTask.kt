/*
 * Runs GPIO commands over SSH on a background thread in one of two modes, then hands the pins and
 * any collected errors to the listener. In the status-update mode each pin's direction is flipped
 * in sysfs, then its direction and value are read back. In the toggle mode each output pin gets
 * the inverse of its stored level, with an optional timed restore for pulse pins, and the value is
 * read back. Both modes connect first when the session is down, using the stored host keys, and
 * check for cancellation before each pin. Results are written into the GpioPin objects themselves,
 * and errors gather in a list that onPostExecute passes on.
 */
package app.gpio

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import app.purchase.GpioCommandError
import app.purchase.MessageBase
import app.sftp.HostKeyStore
import it.Bratatix.raspcontroller.ssh.SSHManager
import java.util.Locale

/**
 * The mode picks the branch in doInBackground: MODE_UPDATE_GPIO_STATUS takes the first branch, and
 * any other value takes the toggle branch.
 */
class GpioCommandTask(context: Context, private val ssh: SSHManager, private val gpios: List<GpioPin>,
                      private val listener: GpioListCallback?, private val mode: Int) : AsyncTask<Any, Any, Any>() {
    /**
     * Filled on the background thread and read in onPostExecute; a failure on one pin adds an
     * entry and moves on to the next pin.
     */
    private val errors: MutableList<MessageBase> = ArrayList()

    /**
     * Only used to supply host keys when the SSH session has to be opened.
     */
    private val hostKeyStore = HostKeyStore(context)

    // ogni modalità diversa dal toggle diventa aggiornamento dello stato
    constructor(context: Context, ssh: SSHManager, gpio: GpioPin, listener: GpioListCallback?,
                mode: Int) : this(context, ssh, listOf(gpio), listener,
        if (mode == MODE_TOGGLE_GPIO_VALUE) MODE_TOGGLE_GPIO_VALUE else MODE_UPDATE_GPIO_STATUS)

    /**
     * Always returns null; callers get the outcome through the mutated pins and the errors list.
     */
    override fun doInBackground(vararg params: Any): Any? {
        when (mode) {
            MODE_UPDATE_GPIO_STATUS -> {
                if (isCancelled)
                    return null

                //se non connesso mi connetto
                if (!ssh.isConnected) {
                    // connect returns an error object or null; an error aborts the whole run
                    // before any pin is touched.
                    val connectionError = ssh.connect(hostKeyStore.loadHostKeys())
                    if (connectionError != null) {
                        errors += connectionError
                        return null
                    }
                }

                for (gpio in gpios) {
                    if (isCancelled)
                        return null

                    try {
                        val sysFsPath = gpio.sysfsPath()
                        // The direction is flipped locally before any command is sent, so a pin
                        // stored as IN is written as "out" and a pin stored as OUT as "in".
                        val newDirection = if (gpio.direction === GpioPin.Direction.IN) GpioPin.Direction.OUT else GpioPin.Direction.IN
                        gpio.direction = newDirection
                        // Direction.toString gives the lowercase value, so for pin 17 becoming OUT
                        // this is "sudo echo out > /sys/class/gpio/gpio17/direction".
                        val cmdToggleDir = String.format(Locale.ENGLISH, "sudo echo %s > %s/direction",
                            newDirection, sysFsPath)
                        val cmdGetDir = String.format(Locale.ENGLISH, "sudo cat %s/direction", sysFsPath)
                        val cmdGetVal = String.format(Locale.ENGLISH, "sudo cat %s/value", sysFsPath)

                        val cmdToggleDirResult = ssh.execute(cmdToggleDir)
                        // A null result marks the pin invalid and skips its reads; the direction
                        // already set locally stays in place.
                        if (cmdToggleDirResult == null) {
                            errors += GpioCommandError("Error sending command: $cmdToggleDir")
                            gpio.valid = false
                            continue
                        }

                        val dirResult = ssh.execute(cmdGetDir)
                        if (dirResult == null) {
                            errors += GpioCommandError("Error sending command: $cmdGetDir")
                            gpio.valid = false
                            continue
                        }

                        // The read-back text overrides the locally flipped direction; text that is
                        // neither "in" nor "out" leaves it unchanged.
                        gpio.parseDirection(dirResult.response!!)

                        val valResult = ssh.execute(cmdGetVal)
                        if (valResult == null) {
                            errors += GpioCommandError("Error sending command: $cmdGetVal")
                            gpio.valid = false
                            continue
                        }

                        gpio.parseValue(valResult.response!!)
                        // valid becomes true only once all three commands have returned a result.
                        gpio.valid = true

                    } catch (e: Exception) {
                        // Any exception ends the whole run, so the remaining pins keep their
                        // previous state.
                        errors += GpioCommandError(e.message)
                        return null
                    }
                }
                return null
            }

            else -> {
                if (isCancelled)
                    return null

                //se non connesso mi connetto
                if (!ssh.isConnected) {
                    val connectionError = ssh.connect(hostKeyStore.loadHostKeys())
                    if (connectionError != null) {
                        errors += connectionError
                        return null
                    }
                }

                for (gpio in gpios) {
                    if (isCancelled)
                        return null

                    try {
                        // Input pins are skipped with an error and no command is sent for them.
                        if (gpio.direction === GpioPin.Direction.IN) {
                            Log.w(GpioCommandTask::class.java.simpleName, "Toggle GPIO out value, ma il GPIO è settato come IN")
                            errors += GpioCommandError("GPIO setted as IN. Unable toggle the value of GPIO")
                            continue
                        }

                        val sysFsPath = gpio.sysfsPath()

                        //comando per cambiare il valore del pin gpio
                        var cmdToggleValue = String.format(Locale.ENGLISH, "sudo echo %s > %s/value",
                            if (gpio.level == 0) 1 else 0, sysFsPath)
                        //se è impulsivo devo ripristinare il valore dopo la durata dell'impulso
                        if (gpio.pulse) {
                            // For a pulse pin with level 0 and pulseDuration 0.7, the chain
                            // becomes "sudo echo 1 > …/value && sleep 0.7 && sudo echo 0 >
                            // …/value", so the later read returns the restored level.
                            val defaultGpioValue = String.format(Locale.ENGLISH, "sudo echo %s > %s/value", gpio.level, sysFsPath)
                            cmdToggleValue = String.format(Locale.ENGLISH, "%s && sleep %s && %s", cmdToggleValue, gpio.pulseDuration.toString(), defaultGpioValue)
                        }

                        //comando per ottenere il valore
                        val cmdGetValue = String.format(Locale.ENGLISH, "sudo cat %s/value", sysFsPath)

                        //comando di toggle seguito dalla lettura del valore
                        val cmd = "$cmdToggleValue && $cmdGetValue"
                        val result = ssh.execute(cmd)

                        // Unlike update mode, a failed toggle adds an error but leaves the pin's
                        // valid flag unchanged.
                        if (result == null) {
                            errors += GpioCommandError("Error sending command: $cmd")
                            continue
                        }

                        // level is set from the final cat output, which runs after any pulse
                        // restore.
                        gpio.parseValue(result.response!!)
                    } catch (e: Exception) {
                        errors += GpioCommandError(e.message)
                        return null
                    }

                }
                return null
            }
        }
    }


    /**
     * Closes the SSH session so that a cancelled run does not leave it open.
     */
    override fun onCancelled() {
        super.onCancelled()
        ssh.disconnect()
    }

    override fun onPostExecute(result: Any?) {
        // The listener receives the same pin objects the task was given, now updated, and is never
        // called after cancellation.
        if (!isCancelled) {
            listener?.onGpiosRead(gpios, errors)
        }
    }

    companion object {
        const val MODE_UPDATE_GPIO_STATUS = 0
        const val MODE_TOGGLE_GPIO_VALUE = 1
    }
}
