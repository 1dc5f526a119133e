/*
 * Handles a plugin FIRE_SETTING broadcast. The intent is screened, the plugin bundle extra is
 * checked according to its type string, and the named device is looked up through DeviceManager.
 * If the device is missing, an error text is optionally toasted and passed back as a result
 * variable with result code 2. Otherwise an SSHManager for the device drives either a
 * SendCommandTask that runs a command or a GpioWriteTask that sets an output pin. Any failed check
 * ends handling silently, before any result is set.
 */
package it.Bratatix.raspcontroller.telnodor

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import checks.BundleChecks
import app.contextmenu.DeviceManager
import app.gpio.GpioPin
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import security.IntentScrubber
import telnodor.GpioBundleValidator
import telnodor.GpioWriteTask
import telnodor.SendCommandTask

class ReceiverTaskerFire : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A true result from the scrubber drops the broadcast before anything is read from it.
        if (IntentScrubber.scrub(intent)) return

        // Only the plugin fire action proceeds; putting the literal on the left makes a null
        // action compare unequal instead of throwing.
        if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING" != intent.action) return

        // Handling stops only when both targeting tests fail, so an intent with neither its
        // package set to this app nor its component set to this receiver is ignored.
        if (context.packageName != intent.`package` && ComponentName(context, ReceiverTaskerFire::class.java.name) != intent.component) return

        val bundle: Bundle? = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")

        // The scrub is repeated once the bundle extra has been read, and a true result still ends
        // handling before the bundle is used.
        if (IntentScrubber.scrub(intent)) return

        if (bundle == null) return

        val bundleType =
                if (bundle.containsKey("it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE"))
                    bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE")
                else
                    null

        // A failing require call is caught as AssertionError and turns into false; other
        // exceptions are not caught here. A missing or unknown type string counts as invalid.
        val isValid = when (bundleType) {
            "it.Bratatix.raspcontroller.telnodor.extra.value.TYPE_COMMANDS" -> try {
                BundleChecks.requireString(bundle, "it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE")
                BundleChecks.requireInt(bundle, "com.twofortyfouram.locale.example.setting.toast.extra.INT_VERSION_CODE")
                BundleChecks.requireNonBlankString(bundle, "it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME", false, false)
                BundleChecks.requireNonBlankString(bundle, "it.Bratatix.raspcontroller.telnodor.extra.STRING_COMMAND", false, false)
                BundleChecks.requireBoolean(bundle, "it.Bratatix.raspcontroller.telnodor.extra.BOOL_SHOW_TOAST")
                BundleChecks.requireVersion(bundle, 5)
                true
            } catch (e: AssertionError) {
                false
            }
            "it.Bratatix.raspcontroller.telnodor.extra.value.TYPE_GPIO" -> GpioBundleValidator.isValidBundle(bundle)
            else -> false
        }

        if (!isValid) return

        val pluginType =
                if (bundle.containsKey("it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE"))
                    bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE")
                else
                    null

        // isValid is true only for the two known type strings, so pluginType is non-null here.
        if (pluginType != null) {
            // The !! relies on validation having required the device name; a missing value would
            // throw NullPointerException.
            val deviceName = bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME")!!
            val showToast = bundle.getBoolean("it.Bratatix.raspcontroller.telnodor.extra.BOOL_SHOW_TOAST")
            val deviceManager = DeviceManager(context)
            val device = deviceManager.findDevice(deviceName)

            if (device == null) {
                val msgErrore = "RaspController: " + context.getString(R.string.dispositivo_non_trovato_possibile_eliminazione, deviceName)
                if (showToast) Toast.makeText(context, msgErrore, Toast.LENGTH_LONG).show()

                val resultBundle = Bundle()
                resultBundle.putString("%errmsg", msgErrore)

                // getResultExtras(true) creates the extras bundle if the broadcast carried none,
                // so the text under %errmsg always has a place to go.
                getResultExtras(true).putBundle("net.dinglisch.android.tasker.extras.VARIABLES", resultBundle)
                resultCode = 2
            } else {
                val sshManager = SSHManager.getInstance(device)

                when (pluginType) {
                    "it.Bratatix.raspcontroller.telnodor.extra.value.TYPE_COMMANDS" -> {
                        val command = bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_COMMAND")!!
                        val task = SendCommandTask(context, sshManager, command, showToast, intent)
                        task.execute()
                    }
                    "it.Bratatix.raspcontroller.telnodor.extra.value.TYPE_GPIO" -> {
                        val gpioPin = GpioPin(bundle.getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_NUMBER"))
                        gpioPin.direction = GpioPin.Direction.OUT
                        gpioPin.level = bundle.getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_VALUE")
                        // Pulse mode is chosen only by an exact match with the GPIO_TYPE_IMPLUSE
                        // value; any other type string writes a steady level.
                        gpioPin.pulse = bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_GPIO_TYPE")!! ==
                                "it.Bratatix.raspcontroller.telnodor.extra.value.GPIO_TYPE_IMPLUSE"
                        val impulseDuration = bundle.getDouble("it.Bratatix.raspcontroller.telnodor.extra.DOUBLE_IMPULSE_DURATION")
                        // getDouble yields 0.0 when the key is absent, so a missing, zero or
                        // negative duration becomes 0.7. For example, -1.0 gives 0.7 while 2.5 is
                        // kept.
                        gpioPin.pulseDuration = if (impulseDuration <= 0.0) 0.7 else impulseDuration
                        val task = GpioWriteTask(context, sshManager, gpioPin, showToast, intent)
                        task.execute()
                    }
                    else -> throw IllegalArgumentException("Tipo plugin non gestito: $pluginType")
                }

                // Result code 3 is set only for ordered broadcasts, after the task has been
                // started.
                if (isOrderedBroadcast) {
                    resultCode = 3
                }
            }
        }
    }
}
