/*
 * Configures a command widget: the user picks a device and a command, the widget name is
 * pre-filled as "device -> command", and the create button is enabled only while a device is
 * selected and the command text is not blank. Results from started activities go to the device
 * picker, and the create click is handled by ActionClickListener.
 */
package it.Bratatix.raspcontroller.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import app.contextmenu.Device
import app.dispatch.UiRunnable
import app.listeners.WidgetConfigActivity
import app.ui.ActionClickListener
import it.ettoregallina.raspcontroller.huawei.R
import kotlinx.android.synthetic.main.activity_config_widget_comando.*
import ui.widgets.moveCursorToEnd

class ActivityConfigWidgetComando : WidgetConfigActivity() {

    /**
     * Suppressed because the widget name is built by concatenating strings.
     */
    @SuppressLint("SetTextI18n")
    fun showDevice(device: Device?) {
        // A null device leaves the name field as it was.
        device?.let { dispositivo ->
            val comandoSelezionato = this.view_command_picker.getComandoSelezionato()?.name

            if (comandoSelezionato != null) {
                // For example, device "Pi" with command "reboot" gives "Pi -> reboot".
                edittext_nome_widget.setText("${dispositivo.name} -> $comandoSelezionato")
            } else {
                edittext_nome_widget.setText(dispositivo.name)
            }

            edittext_nome_widget.moveCursorToEnd()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

        view_device_picker.onActivityResult(requestCode, resultCode, imageReturnedIntent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_widget_comando)

        // With saved devices the first one fills the name; with none the create button stays
        // disabled.
        if (view_device_picker.listaDispositivi.isNotEmpty()) {
            showDevice(view_device_picker.listaDispositivi.first())
        } else {
            textview_dispositivi.setText(R.string.nessun_dispositivo_trovato)
            button_crea.isEnabled = false
        }

        view_device_picker.itemSelectedListener = { device -> showDevice(device) }
        // The command argument is ignored; the name is rebuilt from whichever device is selected
        // now.
        view_command_picker.itemSelectedListener = { command -> showDevice(view_device_picker.dispositivoSelezionato) }
        // Text made only of spaces trims to empty, so the button is disabled.
        view_command_picker.textChangedListener = { text ->
            button_crea.isEnabled = (view_device_picker.dispositivoSelezionato != null)
                    && text.trim().isNotEmpty()
        }

        // UiRunnable runs on the main thread half a second after creation.
        Handler().postDelayed(UiRunnable(this), 500)

        button_crea.setOnClickListener(ActionClickListener(this))
    }


    override fun onStart() {
        super.onStart()

        // Runs after onCreate on every start and disables the button again when there are no
        // devices or no command is selected.
        if (view_device_picker.listaDispositivi.isEmpty()
                || view_command_picker.getComandoSelezionato() == null) {
            button_crea.isEnabled = false
        }
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }
}
