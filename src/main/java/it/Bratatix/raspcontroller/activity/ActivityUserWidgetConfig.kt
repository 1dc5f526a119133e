/*
 * Builds the configuration form for a user widget from the intent that starts it. The intent must
 * carry an action and a "device_name", and may carry a "position". Nine result rows are created
 * first. The form is then filled with defaults for "new", or from the JSON of an existing widget
 * for "edit". Toggle and save handling go to ToggleChangeListener and ActionClickListener, each of
 * which receives the activity with its public fields.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import it.ettoregallina.raspcontroller.huawei.R

import kotlinx.android.synthetic.main.activity_userwidget_config.*

import app.terminal.ResultConfigWidget
import app.ixmera.ResultConfig
import app.ixmera.UserWidget
import app.ui.ActionClickListener
import app.util.DeviceUtils
import app.listeners.ToggleChangeListener
import ui.widgets.attachScrollFab
import ui.widgets.restrictToDecimal

class ActivityUserWidgetConfig : BaseActivity() {

    lateinit var currentAction: String
    /**
     * Stays -1 when the extra is absent or the intent has no extras at all.
     */
    var position: Int = -1
    val resultRows = ArrayList<ResultConfigWidget>()

    /**
     * The name is wrapped in double quotes before it goes into the format string, and the OK
     * button has no listener, so it only closes the dialog.
     */
    fun showNameExistsDialog(deviceName: String) {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.attenzione)
            setMessage(context.getString(R.string.nome_esistente, "\"$deviceName\""))
            setPositiveButton(android.R.string.ok, null)
        }.create().show()
    }

    lateinit var deviceName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userwidget_config)
        setActivityTitle(R.string.config_user_widgets)

        // A missing action or device name throws at once, so the activity never shows a
        // half-configured form.
        val action = intent.action
                ?: throw IllegalArgumentException("Action non passatta all'intent")
        currentAction = action
        position = intent.extras?.getInt("position", -1) ?: -1
        deviceName = intent.extras?.getString("device_name")
                ?: throw IllegalArgumentException("Nome dispositivo non passato all'intent")

        // Rows are numbered 1 to 9 and added in order, so resultRows[i] always matches the i-th
        // row on screen and the i-th entry of a widget's resultConfigs.
        for (i in 0 until NUM_RESULTS) {
            val editView = ResultConfigWidget(this)
            editView.resultNumber = i+1
            config_results_layout.addView(editView)
            resultRows.add(editView)
            editView.minEditText.restrictToDecimal(true)
            editView.maxEditText.restrictToDecimal(true)
        }

        when (currentAction) {
            "new" -> {
                delay_edittext.setText("1")
                resultRows.forEach { it.setData(ResultConfig()) }
            }
            "edit" -> {
                // The parse may yield null, and then every field falls back: autostart true,
                // recursive false, delay 1. For example, a widget with 3 result configs fills rows
                // 1–3, and getOrNull gives rows 4–9 a fresh ResultConfig.
                val widget = UserWidget.fromJson(intent.extras?.getString("userwidget"))
                nome_edittext.setText(widget?.name)
                comando_edittext.setText(widget?.command)
                autostart_checkbox.isChecked = widget?.autostart ?: true
                ricorsivo_checkbox.isChecked = widget?.recursive ?: false
                delay_edittext.setText((widget?.delay ?: 1).toString())
                // The delay label and field are usable only when the widget is recursive.
                delay_textview.isEnabled = ricorsivo_checkbox.isChecked
                delay_edittext.isEnabled = ricorsivo_checkbox.isChecked
                DeviceUtils.applyTint(nome_edittext, comando_edittext, delay_edittext)
                for (i in 0 until resultRows.size) {
                    resultRows[i].setData(widget?.resultConfigs?.getOrNull(i) ?: ResultConfig())
                }
            }
            else -> throw IllegalArgumentException("Action non gestita: $currentAction")
        }

        // The listener is attached after the checkbox state is set, so loading the form does not
        // trigger it.
        ricorsivo_checkbox.setOnCheckedChangeListener(ToggleChangeListener(this))

        fab_salva.bringToFront()
        fab_salva.setOnClickListener(ActionClickListener(this))

        scrollview.attachScrollFab(fab_salva)
    }

    companion object {
        private const val NUM_RESULTS = 9
    }
}
