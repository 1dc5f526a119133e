package app.listeners

import android.widget.EditText
import it.Bratatix.raspcontroller.activity.ActivityDispositivo
import it.ettoregallina.raspcontroller.huawei.R
import keys.KeyCheckTask
import keys.PrivateKeyData

/** Puts the key and its passphrase into the device form when the passphrase opens the key. */
class DeviceCallback(
    private val activity: ActivityDispositivo,
    private val keyData: PrivateKeyData,
    private val passphraseEditText: EditText
) : KeyCheckTask.KeyCheckListener {

    override fun onResult(isValid: Boolean) {
        // A wrong passphrase clears the key, as a failed file pick does.
        if (isValid) {
            activity.keyContent = keyData.toString()
            activity.rsaPassphrase = passphraseEditText.text.toString()
        } else {
            activity.keyContent = null
            activity.rsaPassphrase = null
        }
        activity.findViewById<EditText>(R.id.chiaveEditText).setText(activity.keyContent)
        if (!isValid) activity.showErrorDialog(R.string.attenzione, R.string.chiave_privata_non_valida)
    }
}
