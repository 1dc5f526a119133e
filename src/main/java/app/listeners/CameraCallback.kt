package app.listeners

import android.graphics.Bitmap
import android.widget.Toast
import app.camera.CaptureCallback
import app.purchase.MessageBase
import app.terminal.ToastUtils
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule
import it.ettoregallina.raspcontroller.huawei.R

/** Hands a captured frame off to the save flow on success, or surfaces a
 *  cancellation/error message on the camera module screen. */
class CameraCallback(val activity: ActivityCameraPiModule) : CaptureCallback {

    override fun onResult(bitmap: Bitmap?, error: MessageBase?) {
        // A frame takes precedence over an error. With neither, nothing is shown.
        if (bitmap != null) {
            // The bitmap is stored on the activity before the save flow is opened.
            activity.bitmapToSave = bitmap
            activity.openSaveDocument()
        } else if (error != null) {
            activity.showError(error)
        }
    }

    override fun onCancel() {
        // Cancellation is reported only as a long toast.
        ToastUtils.makeToast(activity, R.string.operazione_annulata, Toast.LENGTH_LONG).show()
    }

}
