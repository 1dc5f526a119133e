/*
 * Configures this widget type through a device picker: the chosen device's name pre-fills the
 * widget name, and the create click is handled by ActionClickListener. With no saved devices the
 * create button is disabled. Results from started activities go to the device picker.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import app.contextmenu.Device
import app.dispatch.UiRunnable
import app.listeners.WidgetConfigActivity
import app.ui.ActionClickListener
import it.ettoregallina.raspcontroller.huawei.R
import kotlinx.android.synthetic.main.activity_config_widget_base.*
import ui.widgets.moveCursorToEnd

class ActivityConfigWidgetSpegniRiavvia : WidgetConfigActivity() {

    fun showDevice(device: Device?) {
        // A null device leaves the name field as it was.
        device?.let { dispositivo ->
            edittext_nome_widget.setText(dispositivo.name)
            // The cursor goes to the end so typing appends to the suggested name.
            edittext_nome_widget.moveCursorToEnd()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

        // The result is forwarded so the device picker receives it.
        view_device_picker.onActivityResult(requestCode, resultCode, imageReturnedIntent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_widget_base)

        // With saved devices the first one fills the name; with none the create button stays
        // disabled.
        if (view_device_picker.listaDispositivi.isNotEmpty()) {
            showDevice(view_device_picker.listaDispositivi.first())
        } else {
            textview_dispositivi.setText(R.string.nessun_dispositivo_trovato)
            button_crea.isEnabled = false
        }

        view_device_picker.itemSelectedListener = { device -> showDevice(device) }

        // UiRunnable runs on the main thread half a second after creation.
        Handler().postDelayed(UiRunnable(this), 500)

        button_crea.setOnClickListener(ActionClickListener(this))
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }
}
