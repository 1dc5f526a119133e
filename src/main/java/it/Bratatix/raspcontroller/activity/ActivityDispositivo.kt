/*
 * Shows a form that either adds a new SSH device or edits an existing one, depending on the
 * "azione" intent extra. onCreate wires up the inputs and, when editing, fills them from the
 * passed Device. The bottom bar's action button calls getDeviceFromForm, which validates the
 * fields and either builds a Device or shows an error dialog and returns null. Saving stores the
 * device through DeviceManager; on a rename it also moves preferences keyed by the old name and
 * repoints home screen widgets, then returns the device in the result intent. keyContent and
 * rsaPassphrase hold the chosen key between onActivityResult and getDeviceFromForm.
 */
package it.Bratatix.raspcontroller.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.contextmenu.Device
import app.contextmenu.DeviceManager
import app.listeners.DeviceCheckedChangeListener
import app.listeners.DeviceClickListener
import app.listeners.DialogClickListener2
import app.sftp.SshConnectTask
import app.util.DeviceUtils
import app.util.ScreenUtils
import app.widget.CommandWidget
import app.widget.GpioWidget
import app.widget.ShutdownRebootWidget
import net.schmizz.sshj.userauth.password.PasswordUtils
import dialogs.DialogUtils
import it.ettoregallina.raspcontroller.huawei.R
import it.Bratatix.androidutilsx.exceptions.ParametroNonValidoException
import it.Bratatix.raspcontroller.appwidget.WidgetManager
import it.Bratatix.raspcontroller.views.BottomBar
import it.Bratatix.raspcontroller.views.WaitView
import keys.KeyCheckTask
import keys.PrivateKeyData
import ui.widgets.moveCursorToEnd
import java.io.IOException
import java.util.Locale
import kotlin.concurrent.thread

class ActivityDispositivo : BaseActivity() {

    /**
     * These request codes tell apart the two results handled in onActivityResult, so each must
     * match the code used when its activity was started.
     */
    val keyFileRequestCode = 55
    val hostRequestCode = 56

    /**
     * Holds the name of the device being edited, taken in onCreate before the form can change it.
     * The edit branch uses it as the old key when moving preferences and widgets, and asserts that
     * it is non-null.
     */
    var deviceName: String? = null
    /**
     * getDeviceFromForm rejects RSA mode while keyContent is null. A key file that fails to load
     * resets both this and rsaPassphrase.
     */
    var keyContent: String? = null
    var rsaPassphrase: String? = null
    var device: Device? = null
    /**
     * Both tasks are kept so onDestroy can detach their listeners, and the SSH task's host is used
     * to close its session.
     */
    var sshTask: SshConnectTask? = null
    var keyCheckTask: KeyCheckTask? = null

    /**
     * The name is checked before the try block, so an empty name or one containing "::" gets its
     * own message and focus. All other input errors travel as ParametroNonValidoException to the
     * single catch below.
     */
    fun getDeviceFromForm(): Device? {
        if (findViewById<EditText>(R.id.nomeDispositivoEditText).text.toString() == "" ||
            findViewById<EditText>(R.id.nomeDispositivoEditText).text.toString().contains("::")
        ) {
            showErrorDialog(R.string.attenzione, R.string.nome_dispositivo_non_valido)
            findViewById<EditText>(R.id.nomeDispositivoEditText).requestFocus()
            return null
        }

        return try {
            val nome = findViewById<EditText>(R.id.nomeDispositivoEditText).text.toString()
            val ipAddress = findViewById<EditText>(R.id.indirizzoIpEditText).text.toString()
            // A port such as "22a" fails toInt and is rethrown with its raw text and the port
            // label resource, so the dialog can show what was typed.
            val porta = try {
                findViewById<EditText>(R.id.portaEditText).text.toString().toInt()
            } catch (e: NumberFormatException) {
                throw ParametroNonValidoException(
                    findViewById<EditText>(R.id.portaEditText).text.toString(),
                    R.string.porta
                )
            }
            val timeout = try {
                findViewById<EditText>(R.id.timeoutEditText).text.toString().toInt()
            } catch (e: NumberFormatException) {
                throw ParametroNonValidoException(
                    findViewById<EditText>(R.id.timeoutEditText).text.toString(),
                    R.string.timeout
                )
            }
            val utente = findViewById<EditText>(R.id.usernameEditText).text.toString()
            val password = findViewById<EditText>(R.id.passwordEditText).text.toString()
            val d = Device(nome, ipAddress, porta, timeout, utente, password)
            // In RSA mode the cached key text and passphrase are copied onto the device. In
            // password mode they are left unset even if a key was loaded earlier.
            d.isUseRsa = findViewById<RadioButton>(R.id.rsaRadioButton).isChecked
            if (d.isUseRsa) {
                val key = keyContent ?: throw ParametroNonValidoException().apply {
                    resIdMessage = R.string.chiave_privata_non_valida
                }
                d.cachedKeyContent = key
                d.rsaPassphrase = rsaPassphrase
            }
            d.notes = findViewById<EditText>(R.id.sudoPasswordEditText).text.toString()
            d
        } catch (e: ParametroNonValidoException) {
            // Picks the first message that applies: a message resource set on the exception, then
            // the bad value with a text label, then the bad value with a resource label, then the
            // bare value, and finally a generic text. For example, a port entered as "abc" with a
            // label resource yields the invalid-parameter text, a newline and "<port label> =
            // abc".
            val errorMessage = when {
                e.resIdMessage != 0 -> getString(e.resIdMessage)
                e.parametro != null -> {
                    if (e.etichettaParametro != null) {
                        val etichetta = DialogUtils.formatValue(e.etichettaParametro!!)
                        String.format(
                            "%s\n%s = %s",
                            getString(R.string.parametro_non_valido),
                            etichetta,
                            e.parametro
                        )
                    } else if (e.resIdEtichettaParametro != 0) {
                        val etichetta = DialogUtils.formatValue(getString(e.resIdEtichettaParametro))
                        String.format(
                            "%s\n%s = %s",
                            getString(R.string.parametro_non_valido),
                            etichetta,
                            e.parametro
                        )
                    } else {
                        String.format("%s %s", getString(R.string.parametro_non_valido), e.parametro)
                    }
                }

                else -> {
                    DialogUtils.formatValue(getString(R.string.parametro_non_valido))
                }
            }
            showErrorDialog(R.string.attenzione, errorMessage)
            null
        }
    }

    /**
     * GONE removes the wait view from the layout entirely. The menu is then invalidated so it is
     * rebuilt for the new state.
     */
    fun setWaitViewVisible(visibile: Boolean) {
        findViewById<WaitView>(R.id.wait_view).visibility = if (visibile) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    @SuppressLint("InflateParams")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Key file result: the bytes are read and checked before the user is asked for a
            // passphrase.
            resultCode == RESULT_OK && requestCode == keyFileRequestCode && data != null -> {
                // With no URI the method returns silently, and the previous key state is left
                // untouched.
                val uri = data.data ?: return
                // Any failure while opening or reading the stream yields null, which the check
                // below treats as an invalid key.
                val privateKeyData: PrivateKeyData? = try {
                    val bytes =
                        PrivateKeyData.readBytes(contentResolver.openInputStream(uri))
                    if (bytes != null) PrivateKeyData(bytes) else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // The key is accepted only if it can be loaded without a passphrase check failing
                val validKey = privateKeyData != null &&
                    try {
                        val client =
                            privateKeyData.sshClient
                        client.loadKeys(privateKeyData.toString(), null, PasswordUtils.createOneOff("".toCharArray()))
                        true
                    } catch (e: IOException) {
                        false
                    }
                // A usable key opens a passphrase dialog that cannot be cancelled, so it is closed
                // only by OK. That button hands the text field and key data to
                // DialogClickListener2. A rejected file clears the key state and the key field
                // instead.
                if (validKey) {
                    val builder = AlertDialog.Builder(this)
                    val dialogView =
                        LayoutInflater.from(this).inflate(R.layout.input_dialog, null)
                    (dialogView.findViewById<View>(R.id.titoloTextView) as TextView).setText(R.string.passphrase)
                    val passphraseEditText =
                        dialogView.findViewById<View>(R.id.nomeEditText) as EditText
                    passphraseEditText.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    builder.setPositiveButton(
                        android.R.string.ok,
                        DialogClickListener2(this, passphraseEditText, privateKeyData!!)
                    )
                    builder.setCancelable(false)
                    builder.setView(dialogView)
                    builder.create().show()
                } else {
                    keyContent = null
                    rsaPassphrase = null
                    findViewById<EditText>(R.id.chiaveEditText).setText(null)
                    showErrorDialog(R.string.attenzione, R.string.file_non_valido)
                }
            }

            // Host result: the returned name and address fill their fields, with the cursor placed
            // after the text.
            resultCode == RESULT_OK && requestCode == hostRequestCode && data != null -> {
                findViewById<EditText>(R.id.nomeDispositivoEditText).setText(data.getStringExtra("host_name"))
                findViewById<EditText>(R.id.nomeDispositivoEditText).moveCursorToEnd()
                findViewById<EditText>(R.id.indirizzoIpEditText).setText(data.getStringExtra("host_address"))
                findViewById<EditText>(R.id.indirizzoIpEditText).moveCursorToEnd()
            }
        }
    }

    /**
     * The key field is limited to this many lines, and the limit is reapplied on every text change
     * so new text starts collapsed.
     */
    val maxKeyLines = 6
    val maxKeyLength = 100

    @SuppressLint("RtlHardcoded", "ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aggiungi_dispositivo)

        val nomeDispositivoEditText = findViewById<EditText>(R.id.nomeDispositivoEditText)
        val indirizzoEditText = findViewById<EditText>(R.id.indirizzoIpEditText)
        val portaEditText = findViewById<EditText>(R.id.portaEditText)
        val timeoutEditText = findViewById<EditText>(R.id.timeoutEditText)
        val usernameEditText = findViewById<EditText>(R.id.usernameEditText)
        val passwordEditText = findViewById<EditText>(R.id.passwordEditText)
        val deviceInputs = listOf(
            nomeDispositivoEditText, indirizzoEditText, portaEditText,
            timeoutEditText, usernameEditText, passwordEditText
        )

        val context = nomeDispositivoEditText.context
        // On a phone in landscape, every field's keyboard action becomes DONE instead of NEXT. The
        // password field always ends with DONE, because it is set after the loop.
        val isLandscape =
            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    !ScreenUtils.isTablet(context)
        val nextAction = if (isLandscape) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
        deviceInputs.forEach { editText -> editText.imeOptions = nextAction }
        passwordEditText.imeOptions = EditorInfo.IME_ACTION_DONE

        // In right-to-left layouts the fields are right-aligned.
        if (DeviceUtils.isRightToLeft(this)) {
            deviceInputs.forEach { editText -> editText.gravity = Gravity.RIGHT }
        }
        // Without extras the screen is in add mode. The position defaults to -1 and is only passed
        // back in the edit result.
        val azione = intent.getIntExtra("azione", ADD_ACTION)
        val posizione = intent.getIntExtra("posizione", -1)
        // The safe cast leaves device null if the extra is missing or has another type.
        device = intent.getSerializableExtra("dispositivo") as? Device
        if (device != null) {
            deviceName = device!!.name
        }
        setActivityTitle(if (azione == ADD_ACTION) R.string.aggiungi_disp else R.string.modifica_disp)
        // The second argument tells the listener which view it is attached to
        findViewById<RadioButton>(R.id.passwordRadioButton).setOnCheckedChangeListener(
            DeviceCheckedChangeListener(this, 0)
        )
        findViewById<RadioButton>(R.id.rsaRadioButton).setOnCheckedChangeListener(
            DeviceCheckedChangeListener(this, 1)
        )
        findViewById<EditText>(R.id.chiaveEditText).maxLines = maxKeyLines
        findViewById<EditText>(R.id.sudoPasswordEditText).imeOptions = EditorInfo.IME_ACTION_DONE

        findViewById<ImageButton>(R.id.cerca_ip_button).setOnClickListener(DeviceClickListener(this, 0))

        val deviceManager = DeviceManager(this)
        // Mode 1 is edit mode. Numbers are formatted with Locale.ENGLISH so the digits stay ASCII
        // and toInt in getDeviceFromForm can parse them back.
        if (azione == 1) {
            if (device != null) {
                nomeDispositivoEditText.setText(device!!.name)
                indirizzoEditText.setText(device!!.ipAddress)
                portaEditText.setText(String.format(Locale.ENGLISH, "%d", device!!.port))
                timeoutEditText.setText(String.format(Locale.ENGLISH, "%d", device!!.timeout))
                usernameEditText.setText(device!!.user)
                passwordEditText.setText(device!!.password)
                if (device!!.isUseRsa) {
                    findViewById<RadioButton>(R.id.rsaRadioButton).isChecked = true
                } else {
                    findViewById<RadioButton>(R.id.passwordRadioButton).isChecked = true
                }
                // Only the field that matches the login mode is enabled: the password field for
                // password login, the key field for RSA.
                passwordEditText.isEnabled = !device!!.isUseRsa
                findViewById<EditText>(R.id.chiaveEditText).isEnabled = device!!.isUseRsa
                val key = device!!.cachedKeyContent
                if (key != null) {
                    keyContent = key
                    findViewById<EditText>(R.id.chiaveEditText).setText(key)
                    findViewById<ImageView>(R.id.expand_key_imageview).visibility = View.VISIBLE
                }
                rsaPassphrase = device!!.rsaPassphrase
                findViewById<EditText>(R.id.sudoPasswordEditText).setText(device!!.notes)
            } else {
                nomeDispositivoEditText.setText(null)
                indirizzoEditText.setText(null)
                portaEditText.setText(null)
                timeoutEditText.setText(null)
                usernameEditText.setText(null)
                passwordEditText.setText(null)
                findViewById<EditText>(R.id.sudoPasswordEditText).setText(null)
            }
            // In edit mode the keyboard stays hidden when the screen opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }

        findViewById<BottomBar>(R.id.bottombar).setOnFabClickListener {
            when (azione) {
                ADD_ACTION -> {
                    val name = findViewById<EditText>(R.id.nomeDispositivoEditText).text.toString()
                    // The duplicate-name check happens only when adding, and it runs before the
                    // form is validated.
                    if (deviceManager.deviceNames.contains(name)) {
                        showErrorDialog(R.string.attenzione, R.string.nome_dispositivo_presente)
                        findViewById<EditText>(R.id.nomeDispositivoEditText).requestFocus()
                    } else {
                        val newDevice = getDeviceFromForm()
                        if (newDevice != null) {
                            deviceManager.saveDevice(newDevice)
                            val resultIntent = Intent()
                            resultIntent.putExtra("azione", azione)
                            resultIntent.putExtra("dispositivo", newDevice)
                            setResult(RESULT_OK, resultIntent)
                            finish()
                        }
                    }
                }

                1 -> {
                    val newDevice = getDeviceFromForm()
                    if (newDevice != null) {
                        // The non-null assertion fails if no device was passed in edit mode.
                        val oldName = deviceName!!
                        val newName = newDevice.name

                        // Moves the settings saved under the old device name to the new one
                        val gpioConfigurations = getSharedPreferences("gpio_configuration_list", MODE_PRIVATE)
                        val gpioOrders = getSharedPreferences("gpio_order_list", MODE_PRIVATE)
                        // Preferences are moved only when the name changed. Each entry is written
                        // under the new key and the old key removed in one editor, and apply
                        // writes it asynchronously. For example, renaming "pi" to "pi2" moves the
                        // "pi" entry to "pi2".
                        if (newName != oldName) {
                            val configuration = gpioConfigurations.getString(oldName, null)
                            if (configuration != null) {
                                val editor = gpioConfigurations.edit()
                                editor.putString(newName, configuration)
                                editor.remove(oldName)
                                editor.apply()
                            }
                            val order = gpioOrders.getString(oldName, null)
                            if (order != null) {
                                val editor = gpioOrders.edit()
                                editor.putString(newName, order)
                                editor.remove(oldName)
                                editor.apply()
                            }
                        }
                        // The same move applies to these five preference files. Only string values
                        // are read, so any other stored type is left in place.
                        for (prefsName in listOf(
                            "device_settings", "camera_settings", "usb_camera_settings",
                            "user_widgets", "bmp_settings"
                        )) {
                            if (newName != oldName) {
                                val prefs = getSharedPreferences(prefsName, MODE_PRIVATE)
                                val value = prefs.getString(oldName, null)
                                if (value != null) {
                                    val editor = prefs.edit()
                                    editor.putString(newName, value)
                                    editor.remove(oldName)
                                    editor.apply()
                                }
                            }
                        }

                        // The old entry is removed before the new one is saved, so a renamed
                        // device does not appear twice.
                        deviceManager.removeDevice(device!!.name)
                        deviceManager.saveDevice(newDevice)

                        // Points the home screen widgets of the device to its new name
                        for (widgetId in WidgetManager.findWidgetIdsByDevice(this, oldName, "gpio_widget")) {
                            GpioWidget(this, widgetId).setDeviceName(newName)
                        }
                        for (widgetId in WidgetManager.findWidgetIdsByDevice(this, oldName, "comando_widget")) {
                            CommandWidget(this, widgetId).setDeviceName(newName)
                        }
                        for (widgetId in WidgetManager.findWidgetIdsByDevice(this, oldName, "spegni_riavvia_widget")) {
                            ShutdownRebootWidget(this, widgetId).setDeviceName(newName)
                        }

                        // The position lets the caller replace the edited item in its list.
                        val resultIntent = Intent()
                        resultIntent.putExtra("azione", azione)
                        resultIntent.putExtra("posizione", posizione)
                        resultIntent.putExtra("dispositivo", newDevice)
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                }
            }
        }
        DeviceUtils.applyTint(
            nomeDispositivoEditText, indirizzoEditText,
            portaEditText, timeoutEditText, usernameEditText, passwordEditText
        )
        findViewById<ImageButton>(R.id.gestisciChiaviButton).setOnClickListener(DeviceClickListener(this, 1))
        // Each change resets the field to its collapsed height. The expand icon is shown only when
        // there is text, and the collapse icon is always hidden.
        findViewById<EditText>(R.id.chiaveEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                findViewById<EditText>(R.id.chiaveEditText).maxLines = maxKeyLines
                findViewById<ImageView>(R.id.expand_key_imageview).visibility =
                    if (editable.toString().isEmpty()) View.GONE else View.VISIBLE
                findViewById<ImageView>(R.id.collapse_key_imageview).visibility = View.GONE
            }
        })
        // The index passed to each DeviceClickListener tells it which view it is attached to, as
        // with the radio buttons.
        findViewById<ImageView>(R.id.expand_key_imageview).setOnClickListener(DeviceClickListener(this, 2))
        findViewById<ImageView>(R.id.collapse_key_imageview).setOnClickListener(DeviceClickListener(this, 3))

        findViewById<Button>(R.id.testConnessioneButton).setOnClickListener(DeviceClickListener(this, 4))

        findViewById<View>(R.id.guida_configurazione_button).setOnClickListener(DeviceClickListener(this, 5))
        findViewById<View>(R.id.guida_chiavi_ssh_button).setOnClickListener(DeviceClickListener(this, 6))
    }

    /**
     * The host is read before the task is released. Each listener is set to null first so a
     * finishing task does not call back into this destroyed activity. The key check task is only
     * detached, not cancelled.
     */
    override fun onDestroy() {
        val ssh = sshTask?.host
        sshTask?.listener = null
        sshTask?.cancel(true)
        sshTask = null
        keyCheckTask?.listener = null
        keyCheckTask = null
        // The SSH session for that host is closed on a new thread instead of the main thread.
        thread {
            if (ssh != null) {
                it.Bratatix.raspcontroller.ssh.SSHManager.getInstance(ssh)
                    .destroy()
            }
        }
        super.onDestroy()
    }

    /**
     * Returning false means no options menu is shown, even after invalidateOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    companion object {
        /**
         * Add mode is compared against this constant, while edit mode is compared against the
         * literal 1.
         */
        const val ADD_ACTION = 0
    }
}
