/*
 * Builds a plain dialog in code: a vertical layout with the localized description followed by the
 * provider count in brackets, then a yes button reporting PERSONALIZED and a no button reporting
 * NON_PERSONALIZED. The callback is read when a button is tapped, so setCallback may be called any
 * time before the tap.
 */
package app.ads

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.huawei.hms.ads.consent.bean.AdProvider
import com.huawei.hms.ads.consent.constant.ConsentStatus
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Chiede all'utente se accetta annunci personalizzati dai [providers] e passa la scelta al callback.
 */
class ConsentDialog(context: Context, private val providers: List<AdProvider>) : Dialog(context) {
    private var callback: Callback? = null

    fun interface Callback {
        fun onConsentSelected(status: ConsentStatus)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    init {
        setTitle(R.string.consenso_annunci_personalizzati)
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(context).apply {
            setText(R.string.consenso_annunci_personalizzati_descr)
            append(" (${providers.size})")
        })
        for ((label, status) in listOf(android.R.string.yes to ConsentStatus.PERSONALIZED,
                android.R.string.no to ConsentStatus.NON_PERSONALIZED)) {
            layout.addView(Button(context).apply {
                setText(label)
                setOnClickListener {
                    // The dialog closes first and the status is reported afterwards; with no
                    // callback set, a tap only closes the dialog.
                    dismiss()
                    callback?.onConsentSelected(status)
                }
            })
        }
        setContentView(layout)
    }
}
