/*
 * Edits the settings of a Tasker plugin action that sends a command to a device, where the user
 * picks a device and a command and ticks whether a toast is shown. createBundle reads those views
 * into a Bundle of string-keyed extras, and createBlurb turns the stored command into a short
 * summary. isBundleValid checks a stored Bundle field by field, and restoreEditState pushes a
 * saved Bundle back into the same views. Results from the device picker arrive through
 * onActivityResult and are handed to the picker, which holds the current selection.
 */
package it.Bratatix.raspcontroller.telnodor

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import buildinfo.BuildInfo
import app.contextmenu.DeviceManager
import checks.Assertions
import dialogs.DialogUtils
import it.Bratatix.raspcontroller.views.CommandPicker
import it.Bratatix.raspcontroller.views.DevicePicker
import it.ettoregallina.raspcontroller.huawei.R
import java.util.Locale
import telnodor.FormatUtils
import telnodor.TaskerEditActivity
import checks.BundleChecks

class ActivityTaskerEditCommands : TaskerEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_telnodor_edit_commands)
        setupActionBar(R.string.tasker_plugin_commands)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the device picker so it can update its own selection from
        // it.
        findViewById<DevicePicker>(R.id.view_device_picker).onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun createBundle(intent: Intent): Bundle? {
        // Returns null when no device is picked, so no bundle is produced. The command may also be
        // null and is only checked at the end.
        val selectedDevice = findViewById<DevicePicker>(R.id.view_device_picker)
            .dispositivoSelezionato ?: return null
        val selectedCommand = findViewById<CommandPicker>(R.id.view_command_picker)
            .getComandoSelezionato()

        // The flag is read from this activity's own launching intent, but the timeout is written
        // onto the intent passed in. When flag 32 is set, the action gets a default timeout of
        // 30000.
        if (FormatUtils.hasFlag(this.intent.extras, 32)) {
            val defaultTimeout = 30000
            FormatUtils.Timeout.setTimeout(intent, defaultTimeout)
        }

        if (FormatUtils.hasFlag(this.intent.extras, 16)) {
            // Built as three newline-separated lines: the variable name %com_result, its label and
            // its description. It is then sent as a one-element array.
            val relevantVariables = String.format(
                Locale.ENGLISH, "%s\n%s\n%s",
                "%com_result",
                getString(R.string.command_result),
                getString(R.string.command_result_description)
            )
            intent.putExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES", arrayOf(relevantVariables))
        }

        // A null command makes the whole method return null, the same as a missing device.
        return selectedCommand?.let {
            val context = applicationContext
            val deviceName = selectedDevice.name
            val command = it.command
            val mostraToast = findViewById<CheckBox>(R.id.mostra_toast_checkbox).isChecked
            // Both values go through Assertions before anything is written to the bundle.
            Assertions.assertNonEmptyField(command, "command")
            Assertions.assertNonEmptyField(deviceName, "deviceName")
            // Common extras first, then the command-specific ones
            Bundle().apply {
                putString(
                    "it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE",
                    "it.Bratatix.raspcontroller.telnodor.extra.value.TYPE_COMMANDS"
                )
                putInt(
                    "com.twofortyfouram.locale.example.setting.toast.extra.INT_VERSION_CODE",
                    BuildInfo.getVersionCode(context)
                )
                putString("it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME", deviceName)
                putBoolean("it.Bratatix.raspcontroller.telnodor.extra.BOOL_SHOW_TOAST", mostraToast)
                putString(
                    "it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE",
                    "it.Bratatix.raspcontroller.telnodor.extra.value.TYPE_COMMANDS"
                )
                putInt(
                    "com.twofortyfouram.locale.example.setting.toast.extra.INT_VERSION_CODE",
                    BuildInfo.getVersionCode(context)
                )
                putString("it.Bratatix.raspcontroller.telnodor.extra.STRING_COMMAND", command)
            }
        }
    }

    /**
     * Relies on the command extra being present, because the !! throws NullPointerException for a
     * bundle without it.
     */
    override fun createBlurb(bundle: Bundle) =
        truncateBlurb(bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_COMMAND")!!)

    /**
     * An AssertionError from any BundleChecks call turns the result into false. Any other
     * exception type is not caught here and propagates.
     */
    override fun isBundleValid(bundle: Bundle): Boolean = try {
        BundleChecks.requireString(bundle, "it.Bratatix.raspcontroller.telnodor.extra.STRING_TYPE")
        BundleChecks.requireInt(bundle, "com.twofortyfouram.locale.example.setting.toast.extra.INT_VERSION_CODE")
        BundleChecks.requireNonBlankString(
            bundle,
            "it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME",
            false,
            false
        )
        BundleChecks.requireNonBlankString(
            bundle,
            "it.Bratatix.raspcontroller.telnodor.extra.STRING_COMMAND",
            false,
            false
        )
        BundleChecks.requireBoolean(bundle, "it.Bratatix.raspcontroller.telnodor.extra.BOOL_SHOW_TOAST")
        BundleChecks.requireVersion(bundle, 5)
        true
    } catch (e: AssertionError) {
        false
    }

    override fun restoreEditState(bundle: Bundle, blurb: String) {
        bundle.run {
            // Only the device name is stored, so the device is looked up again in DeviceManager. A
            // device renamed or removed since saving gives null.
            val deviceName = getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME")!!
            findViewById<DevicePicker>(R.id.view_device_picker).apply {
                val device = DeviceManager(context).findDevice(deviceName)
                // A null device is passed to the picker as well, and the user is then warned with
                // a dialog naming the missing device.
                setSelectedDevice(device)
                if (device == null) {
                    val errorMessage =
                        getString(R.string.dispositivo_non_trovato_possibile_eliminazione, deviceName)
                    DialogUtils.showDialog(this@ActivityTaskerEditCommands, R.string.attenzione, errorMessage)
                }
            }

            val command = getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_COMMAND")!!
            findViewById<CommandPicker>(R.id.view_command_picker).apply {
                // The command is restored as text straight from the bundle, with no lookup like
                // the one the device gets.
                setCommandText(command)
            }

            findViewById<CheckBox>(R.id.mostra_toast_checkbox).apply {
                // getBoolean returns false when the key is missing, which leaves the checkbox
                // unticked.
                isChecked = getBoolean("it.Bratatix.raspcontroller.telnodor.extra.BOOL_SHOW_TOAST")
            }
        }
    }
}
