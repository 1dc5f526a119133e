package screenshot

import android.content.DialogInterface

/**
 * Annulla la cattura dello screenshot quando l'utente chiude il dialog di attesa.
 */
class CancelListener(private val task: ShareScreenshotTask) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        task.cancel(true)
    }
}
