/*
 * Sets a GPIO pin's direction and level on the remote device over SSH, optionally as a timed
 * pulse, and then reads both back to confirm them. doInBackground connects through connectSsh and
 * builds shell commands against the pin's sysfs path. It sends them in a single executeAll call
 * and compares what it reads back with the expected state. onPostExecute shows a toast and then
 * either returns RESULT_OK to the host or calls reportError. errorMessage, written on the
 * background thread, carries the failure text to onPostExecute.
 */
package telnodor

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.gpio.GpioPin
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale

/**
 * Classe che si occupa di impostare il GPIO tramite SSH.
 */
class GpioWriteTask(
    context: Context,
    sshManager: SSHManager,
    val gpio: GpioPin,
    toastEnabled: Boolean,
    fireIntentFromHost: Intent
) :
    SshCommandTask<Void, Void, Boolean>(context, sshManager, toastEnabled, fireIntentFromHost) {




    override fun doInBackground(vararg params: Void?): Boolean {
		try {
			val connectError = connectSsh()
			// connectSsh has already put the translated error into errorMessage, so returning
			// false is enough to reach the error branch.
			if (connectError != null) {
				return false
			}

			var success = true
			try {
				//Effettua l'export del GPIO
				val exportCommand = java.lang.String.format(
					Locale.ENGLISH,
					"sudo tee /sys/class/gpio/export <<< \"%s\" > /dev/null", gpio.number
				)

				//Setta il direction
				val directionCommand = java.lang.String.format( Locale.ENGLISH,
					"sudo echo %s > %s/direction",
					gpio.direction,
					gpio.sysfsPath()
				)

				//Setta il value
				var valueCommand = java.lang.String.format(
					Locale.ENGLISH,
					"sudo echo %s > %s/value",
					gpio.level,
					gpio.sysfsPath()
				)

				// The level is flipped in place, so from here on gpio.level holds the final
				// expected value. For example, level 1 with duration 0.5 sends "echo 1 … && sleep
				// 0.5 && echo 0 …", and the read-back is then expected to show 0.
				if (gpio.pulse) {
					//Dopo la pausa il Value viene invertito: il valore atteso è l'opposto a quello settato
					gpio.level = if (gpio.level == 0) {
						1
					}
					else {
						0
					}

					val oppositeValueCommand = java.lang.String.format(
						Locale.ENGLISH,
						"sudo echo %s > %s/value",
						gpio.level,
						gpio.sysfsPath()
					)

					//Aggiungi il sleep tra i due Value
					valueCommand = java.lang.String.format(
						Locale.ENGLISH,
						"%s && sleep %s && %s",
						valueCommand,
						gpio.pulseDuration.toString(),
						oppositeValueCommand
					)
				}

				//Comando per la lettura del Direction
				val readDirectionCommand = java.lang.String.format(
					Locale.ENGLISH,
					"sudo cat %s/direction", gpio.sysfsPath()
				)

				//Comando per la lettura del Value
				val readValueCommand = java.lang.String.format(
					Locale.ENGLISH,
					"sudo cat %s/value", gpio.sysfsPath()
				)

				try {
					// The order of commands matters. Results 3 and 4 are read below as the
					// direction and the value.
					val results = sshManager.executeAll(
						exportCommand,
						directionCommand,
						valueCommand,
						readDirectionCommand,
						readValueCommand
					)

					// A null result jumps to the catch below, which replaces the message with a
					// generic reading error.
					if (results.any { null == it }) {
						throw Exception("Error sending the command")
					}

					val insertedGpio = GpioPin(gpio.number)

					insertedGpio.parseDirection(results[3]!!.output)
					insertedGpio.parseValue(results[4]!!.output)

					// A mismatch in either direction or level marks failure. The error text then
					// becomes all five outputs joined by newlines.
					if (insertedGpio.direction != gpio.direction || insertedGpio.level != gpio.level) {
						success = false
					}

					if (!success) {
						errorMessage = results.joinToString("\n") { it!!.output }
					}
				}
				catch (e: Exception) {
					success = false
					errorMessage = "Unable to extract data from reading"
					e.printStackTrace()
				}
			}
			catch (e: Exception) {
				success = false
				errorMessage = e.message
			}

            sshManager.closeClient()
            return success
        }
        catch (e: Exception) {
            errorMessage = e.message
            return false
        }

	}



	override fun onPostExecute(success: Boolean) {
		contextRef.get()?.let {
			if (success) {
				//Mostra il toast
				val testo = if (!gpio.pulse) {
					it.getString(R.string.comando_inviato) +
							"\n\n" +
							"GPIO " + gpio.number +" - Value " + gpio.level
				}
				else {
					// For a pulse, gpio.level now holds the final value, so the text shows start
					// and end, for example "Value 1 / 0".
					it.getString(R.string.comando_inviato) +
							"\n\n" +
							"GPIO " + gpio.number +" - Value " + (if (gpio.level == 0) 1 else 0) + " / " + gpio.level
				}
				showToast(testo)

				contextRef.get()?.let {
					// On success the host gets RESULT_OK with no variables. Failures go through
					// reportError with code 2 and "%errmsg".
					IntentSender.sendResult(it, fireIntent, Activity.RESULT_OK, null)
				}
			}
			else {
				//Mostra il toast di errore
				showToast(errorMessage ?: "Error")
				reportError()
			}
		}
	}

}
