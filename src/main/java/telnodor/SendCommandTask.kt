/*
 * Runs one shell command over SSH and returns its output to the host. doInBackground returns the
 * output, or an empty string on any failure, and sets errorMessage when something goes wrong.
 * onPostExecute branches on errorMessage, not on the returned text, so a successful command with
 * empty output still counts as success.
 */
package telnodor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Classe che si occupa di inviare il comando sull'SSH.
 */
class SendCommandTask(
    context: Context,
    sshManager: SSHManager,
    val command: String,
    toastEnabled: Boolean,
    fireIntentFromHost: Intent
) :
    SshCommandTask<Void, Void, String>(context, sshManager, toastEnabled, fireIntentFromHost) {

	override fun doInBackground(vararg params: Void?): String {

		try {

			val connectError = connectSsh()
			if (connectError != null) {
				// The error text was already set by connectSsh, so the empty result leads to the
				// error branch.
				return ""
			}

			val result =
                sshManager.execute(command)
            if (result == null) {
                errorMessage = "Error sending command: $command"
                sshManager.closeClient()
                return ""
            }
            sshManager.closeClient()
            return result.output
        } catch (e: Exception) {
            // Falls back to toString when the exception has no message. This keeps errorMessage
            // non-null, so onPostExecute reports the failure.
            errorMessage = e.message ?: e.toString()
            sshManager.closeClient()
            return ""
        }

	}


	override fun onPostExecute(risposta: String) {
		contextRef.get()?.let {
			if (errorMessage == null) {
				//Mostra il toast
				val testo: String
				// An empty output shows only the sent message, without a blank output section.
				if (risposta.isEmpty()) {
					testo = it.getString(R.string.comando_inviato)
				}
				else {
					testo = it.getString(R.string.comando_inviato) +
							"\n\n" +
							risposta
				}
				showToast(testo)

				//Aggiungi output alle variabili
				val vars = Bundle()
				// The raw output is returned to the host as the "%com_result" variable, which is
				// empty when the command printed nothing.
				vars.putString("%com_result", risposta)


				contextRef.get()?.let { context ->
					IntentSender.sendResult(
						context,
						fireIntent,
						Activity.RESULT_OK,
						vars
					)
				}
			}
			else {
				//Mostra il toast di errore
				showToast(errorMessage!!)
				reportError()
			}
		}
	}

}
