/*
 * Receives the outcome of a USB camera capture. A cancel shows a long toast, a captured frame is
 * stored on the activity before the save document is opened, and an error goes to the activity to
 * display.
 */
package app.listeners

import android.graphics.Bitmap
import android.widget.Toast
import app.camera.CaptureCallback
import app.purchase.MessageBase
import app.terminal.ToastUtils
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Hands a captured frame to the activity, or reports the failure to the user.
 */
class CameraUsbCallback(private val activity: ActivityCameraUsb) : CaptureCallback {
    override fun onCancel() {
        ToastUtils.makeToast(activity, R.string.operazione_annulata, Toast.LENGTH_LONG)
            .show()
    }

    override fun onResult(bitmap: Bitmap?, error: MessageBase?) {
        // A non-null bitmap wins even if an error is also given. With both null, nothing happens.
        if (bitmap != null) {
            activity.capturedBitmap = bitmap
            activity.openSaveDocument()
        } else if (error != null) {
            activity.showError(error)
        }
    }
}
