/*
 * Reads the remote user's home folder by running an echo of $HOME over SSH, then passes it to
 * homeCallback together with any error. No dialog is shown and doInBackground returns null on
 * every path. When the home path cannot be read, a default built from the device is used instead.
 */
package app.filecopy

import android.app.Activity
import app.contextmenu.Device
import app.purchase.MessageBase
import filemanager.FileItem
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Una volta eseguito il get della HomePath, chiama la funzione callback
 */
class FetchHomeTask(
        activity: Activity,
        device: Device,
        var homeCallback: ((path: String, error: MessageBase?) -> Unit)?
) : RemoteTask(activity, device,
        activity.getString(R.string.lettura), null) {
    var homePath: String? = null

    /**
     * Left empty so that no loading dialog appears.
     */
    override fun onPreExecute() {
    }

    override fun doInBackground(vararg params: Any?): List<FileItem>? {
        val error = connect()

        when {
            error != null -> result = error
            !isCancelled -> try {
                val commandStr = "echo \$HOME"
                val response = sshManager.execute(commandStr)
                when {
                    response == null -> {
                        result = MessageBase("Error sending the command: $commandStr")
                    }
                    else -> {
                        homePath = response.response // /home/user
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return null
    }

    override fun onPostExecute(result: List<FileItem>?) {
        super.onPostExecute(result)

        // An empty or missing answer falls back to "/" on a root device and to "/home/<user>/"
        // otherwise, e.g. "/home/pi/" for user pi. The error, which may be null, is passed along.
        homeCallback?.invoke(homePath.orEmpty().ifEmpty { if (device.isRoot) "/" else "/home/${device.user}/" }, this.result)
    }
}
