package app.listeners

import android.widget.Toast
import app.terminal.ToastUtils
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni
import app.billing.plans.StringCallback

/** Shows a received message, if any, as a toast on the settings screen. */
class ErrorMessageCallback(val activity: ActivityImpostazioni) : StringCallback {

    override fun onResult(message: String?) {
        // A null message shows nothing. An empty string still shows an empty toast.
        message?.let {
            ToastUtils.makeTextToast(activity, it, Toast.LENGTH_LONG).show()
        }
    }
}
