/*
 * Receives a capture's bitmap plus optional message, or a cancellation.
 */
package app.camera

import android.graphics.Bitmap
import app.purchase.MessageBase

interface CaptureCallback {
    fun onResult(bitmap: Bitmap?, message: MessageBase?)
    fun onCancel()
}
