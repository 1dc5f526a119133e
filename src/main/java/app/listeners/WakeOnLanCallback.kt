package app.listeners

import android.widget.Toast
import app.purchase.MessageBase
import app.terminal.ToastUtils
import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan
import tasks.ScanTask

/** Reacts to the outcome of a Wake-on-LAN task, hiding the wait spinner and
 *  showing either the error or the result message. */
class WakeOnLanCallback(val activity: ActivityWakeOnLan) :
    ScanTask.Listener {

    override fun onWakeOnLanResult(message: String?, error: MessageBase?) {
        activity.setWaitVisible(false)
        // An error takes precedence over a message. With neither, or an empty message, only the
        // spinner is hidden.
        when {
            error != null -> activity.showError(error)
            !message.isNullOrEmpty() -> ToastUtils.makeTextToast(activity, message, Toast.LENGTH_LONG).show()
        }
    }
}
