/*
 * Routes click events from many screens through one View.OnClickListener: each public constructor
 * pairs a target object with a fixed integer kind, and onClick switches on that kind, casts the
 * target back to the type that constructor accepted, and runs that screen's action. Some actions
 * write home-screen widget settings to preferences, draw the widget and end its configuration.
 * Others start activities, open dialogs, or check a user widget and return it to the caller as an
 * activity result. No state is shared between listener instances; each click reads fresh values
 * from the target's views.
 */
package app.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.clicks.DeviceStore
import app.listeners.CommandInsertCallback
import app.util.ClickAction
import ui.widgets.moveCursorToEnd
import app.menu.SchemaType
import app.terminal.Ds18b20Widget
import app.ixmera.UserWidget
import app.widget.CommandWidget
import app.widget.GpioWidget
import app.widget.ShutdownRebootWidget
import it.Bratatix.androidutilsx.ui.TopAboutView
import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetComando
import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetGpio
import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetSpegniRiavvia
import it.Bratatix.raspcontroller.activity.ActivityDHT
import it.Bratatix.raspcontroller.activity.ActivityEditorTesti
import it.Bratatix.raspcontroller.activity.ActivityGpio
import it.Bratatix.raspcontroller.activity.ActivityImpostazioniGpio
import it.Bratatix.raspcontroller.activity.ActivityListaComandi
import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni
import it.Bratatix.raspcontroller.activity.ActivityListaIxmeRa
import it.Bratatix.raspcontroller.activity.ActivityProKey
import it.Bratatix.raspcontroller.activity.ActivitySchemi
import it.Bratatix.raspcontroller.activity.ActivityShell
import it.Bratatix.raspcontroller.activity.ActivityUserWidget
import it.Bratatix.raspcontroller.activity.ActivityUserWidgetConfig
import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan
import it.Bratatix.raspcontroller.views.CommandPicker
import it.Bratatix.raspcontroller.views.DevicePicker
import it.Bratatix.raspcontroller.views.TextEditorView
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONArray
import org.json.JSONException

/**
 * The constructor is private, so a kind can only be paired with the type its public constructor
 * takes, and every cast in onClick depends on that pairing. Kinds 0 to 16 are each used once; kind
 * 16 (Ds18b20Widget) has no branch of its own and reaches the else branch.
 */
class ActionClickListener private constructor(@JvmField val kind: Int, @JvmField val target: Any) : View.OnClickListener {
    constructor(target: ActivityShell) : this(11, target)
    constructor(target: ActivityListaFunzioni) : this(8, target)
    constructor(target: ActivityWakeOnLan) : this(14, target)
    constructor(target: Ds18b20Widget) : this(16, target)
    constructor(target: ActivityEditorTesti) : this(5, target)
    constructor(target: ActivityConfigWidgetComando) : this(1, target)
    constructor(target: ActivityUserWidgetConfig) : this(13, target)
    constructor(target: ActivityDHT) : this(4, target)
    constructor(target: ActivityGpio) : this(6, target)
    constructor(target: ActivityProKey) : this(10, target)
    constructor(target: ActivityConfigWidgetGpio) : this(2, target)
    constructor(target: TopAboutView) : this(0, target)
    constructor(target: ActivityListaComandi) : this(7, target)
    constructor(target: ActivityListaIxmeRa) : this(9, target)
    constructor(target: ActivityConfigWidgetSpegniRiavvia) : this(3, target)
    constructor(target: DevicePicker) : this(15, target)
    constructor(target: ActivityUserWidget) : this(12, target)

    /**
     * The clicked view is ignored; all input comes from the bound target and the views it owns.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as TopAboutView
                // Seventh touch on the logo resets the counter and notifies the listener
                if (++activity.logoTouchCount == 7) {
                    activity.logoTouchCount = 0
                    activity.on7thTouchLogoListener?.run()
                }
            }
            1 -> {
                val activity = target as ActivityConfigWidgetComando
                // Preference keys end with the widget id, so several placed widgets of this kind
                // keep separate settings.
                val widget = CommandWidget(activity, activity.appWidgetId)
                val nomeWidget = activity.findViewById<EditText>(R.id.edittext_nome_widget).text.toString()
                val dispositivo = activity.findViewById<DevicePicker>(R.id.view_device_picker).dispositivoSelezionato
                val nomeDispositivo = dispositivo?.name
                // Unless both a device and a command are chosen, nothing is saved and the
                // configuration screen stays open.
                if (nomeDispositivo != null) {
                    val comando = activity.findViewById<CommandPicker>(R.id.view_command_picker).getComandoSelezionato()?.command
                    if (comando != null) {
                        val editor = widget.preferences.edit()
                        editor.putString("nome_widget_" + widget.widgetId, nomeWidget)
                        editor.putString("nome_dispositivo_" + widget.widgetId, nomeDispositivo)
                        editor.putString("comando_" + widget.widgetId, comando)
                        // apply() writes in the background, so mostraWidget receives the values
                        // directly instead of reading them back from preferences.
                        editor.apply()
                        widget.mostraWidget(nomeWidget, nomeDispositivo, comando)
                        // Configuration is finished only after the widget has been drawn with the
                        // new values.
                        activity.finishConfiguration()
                    }
                }
            }
            2 -> {
                val activity = target as ActivityConfigWidgetGpio
                val widget = GpioWidget(activity, activity.appWidgetId)
                val nomeWidget = activity.findViewById<EditText>(R.id.edittext_nome_widget).text.toString()
                val dispositivo = activity.findViewById<DevicePicker>(R.id.view_device_picker).dispositivoSelezionato
                val nomeDispositivo = dispositivo?.name
                if (nomeDispositivo != null) {
                    // Unlike kind 1, no command is needed; storing the settings is left to the
                    // widget's saveSettings.
                    widget.saveSettings(nomeWidget, nomeDispositivo)
                    widget.mostraWidget(nomeWidget, nomeDispositivo)
                    activity.finishConfiguration()
                }
            }
            3 -> {
                val activity = target as ActivityConfigWidgetSpegniRiavvia
                val widget = ShutdownRebootWidget(activity, activity.appWidgetId)
                val nomeWidget = activity.findViewById<EditText>(R.id.edittext_nome_widget).text.toString()
                val dispositivo = activity.findViewById<DevicePicker>(R.id.view_device_picker).dispositivoSelezionato
                val nomeDispositivo = dispositivo?.name
                if (nomeDispositivo != null) {
                    widget.saveSettings(nomeWidget, nomeDispositivo)
                    // Only the name is passed for display, though the device name is still saved
                    // with it.
                    widget.mostraWidget(nomeWidget)
                    activity.finishConfiguration()
                }
            }
            4 -> {
                val activity = target as ActivityDHT
                ActivitySchemi.launch(activity, SchemaType.DHT11)
            }
            5 -> {
                val activity = target as ActivityEditorTesti
                activity.mostraTastiera(activity.findViewById<TextEditorView>(R.id.text_editor_view))
            }
            6 -> {
                val activity = target as ActivityGpio
                // The device name goes along so the settings screen works on the same device as
                // this one.
                activity.startActivity(Intent(activity, ActivityImpostazioniGpio::class.java).apply {
                    putExtra("nome_dispositivo", activity.dispositivo.name)
                })
            }
            7 -> {
                val activity = target as ActivityListaComandi
                // Passes null instead of an existing command, with a callback bound to this
                // activity.
                activity.gestoreComandi.showCommandDialog(null, CommandInsertCallback(activity))
            }
            8 -> {
                val activity = target as ActivityListaFunzioni
                activity.showHideFunctionsDialog()
            }
            9 -> {
                val activity = target as ActivityListaIxmeRa
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apps-site.example/android_apps/raspcontroller/user_widgets/"))
                // ActivityNotFoundException is caught first because the general Exception clause
                // below would otherwise take it too.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    ToastFactory.makeText(activity, "Browser not found", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    ToastFactory.makeText(activity, "Browser error", Toast.LENGTH_SHORT).show()
                }
            }
            10 -> {
                val activity = target as ActivityProKey
                // Opens the store listing for a package name read from string resources.
                DeviceStore(activity).openStoreListing(if ("huawei" == "huawei") activity.getString(R.string.pkg_rk_h) else activity.getString(R.string.pkg_rk))
            }
            11 -> {
                val activity = target as ActivityShell
                activity.connectShell()
            }
            12 -> {
                val activity = target as ActivityUserWidget
                activity.startReading()
            }
            13 -> {
                val activity = target as ActivityUserWidgetConfig
                // Stored user widgets are read from the "user_widgets" preferences under the
                // device name, as a JSON array whose items are JSON strings.
                val dispositivo = activity.deviceName
                val prefs = activity.getSharedPreferences("user_widgets", Context.MODE_PRIVATE)
                val ixmeRa = prefs.getString(dispositivo, null)?.let {
                    try {
                        val jArray = JSONArray(it)
                        mutableListOf<UserWidget>().also { l ->
                            for (i in 0 until jArray.length()) {
                                // Items that UserWidget.fromJson returns null for are left out of
                                // the list.
                                UserWidget.fromJson(jArray.getString(i))?.let { widget -> l.add(widget) }
                            }
                        }
                    } catch (e: JSONException) {
                        // Unparseable JSON is treated as no stored widgets, so the duplicate-name
                        // check below finds nothing.
                        emptyList()
                    }
                } ?: emptyList()
                // Both fields are trimmed, so an input of only spaces counts as empty and is
                // rejected.
                val nome = activity.findViewById<EditText>(R.id.nome_edittext).text.toString().trim()
                val comando = activity.findViewById<EditText>(R.id.comando_edittext).text.toString().trim()
                if (nome.isEmpty()) {
                    activity.showMessageDialog(R.string.attenzione, R.string.nome_non_valido)
                } else if (comando.isEmpty()) {
                    activity.showMessageDialog(R.string.attenzione, R.string.comando_non_valido)
                } else {
                    // For a new widget the name must differ from every stored one; when editing,
                    // the widget at position is left out of the comparison. Example: stored names
                    // "a" and "b", editing position 1 and keeping "b" passes, while renaming it to
                    // "a" opens the name-exists dialog.
                    if (activity.currentAction == "new") {
                        val nomi = ixmeRa.map { it.name }
                        if (nomi.contains(nome)) {
                            activity.showNameExistsDialog(nome)
                            // Leaves onClick early; nothing is returned and the screen stays open
                            // for correction.
                            return
                        }
                    } else if (activity.currentAction == "edit") {
                        val previousWidget = ixmeRa[activity.position]
                        val nomi = ixmeRa.filter { it != previousWidget }.map { it.name }
                        if (nomi.contains(nome)) {
                            activity.showNameExistsDialog(nome)
                            return
                        }
                    }
                    // The fields are read again and trimmed the same way, so they give the values
                    // validated above.
                    val widget = UserWidget(
                        activity.findViewById<EditText>(R.id.nome_edittext).text.toString().trim(),
                        activity.findViewById<EditText>(R.id.comando_edittext).text.toString().trim()
                    ).apply {
                        recursive = activity.findViewById<CheckBox>(R.id.ricorsivo_checkbox).isChecked
                        // A delay that is empty or not an integer falls back to 1, e.g. "abc"
                        // gives 1 and "5" gives 5.
                        delay = activity.findViewById<EditText>(R.id.delay_edittext).text.toString().toIntOrNull() ?: 1
                        resultConfigs = activity.resultRows.map { it.data }
                    }
                    // The result carries currentAction as its action and the position, so the
                    // caller can tell whether to add the widget or replace the one at that
                    // position.
                    Intent().apply {
                        action = activity.currentAction
                        putExtra("userwidget", widget.toJson())
                        putExtra("position", activity.position)
                        // The result must be set before finish() so the caller receives it.
                        activity.setResult(Activity.RESULT_OK, this)
                    }
                    activity.finish()
                }
            }
            14 -> {
                val activity = target as ActivityWakeOnLan
                // Passes null instead of an existing entry.
                activity.showWolDialog(null)
            }
            15 -> {
                val devicePicker = target as DevicePicker
                devicePicker.showDeviceSelection()
            }
            else -> {
                // The dialog is titled with the sensor address and filled in with the name saved
                // under that address, or left empty if none is saved.
                val sensorWidget = target as Ds18b20Widget
                val context = sensorWidget.context
                val builder = AlertDialog.Builder(context)
                builder.setTitle(sensorWidget.address)
                val dialogView = LayoutInflater.from(sensorWidget.context).inflate(R.layout.dialog_assegna_nome, null)
                val text = dialogView.findViewById<EditText>(R.id.nomeEditText)
                text.setText(sensorWidget.preferences.getString(sensorWidget.address, ""))
                text.moveCursorToEnd()
                builder.setView(dialogView)
                // The OK handler gets both the text field and the sensor widget; Cancel has no
                // handler and only closes the dialog.
                builder.setPositiveButton(android.R.string.ok, ClickAction(text, sensorWidget))
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.create().show()
            }
        }
    }
}
