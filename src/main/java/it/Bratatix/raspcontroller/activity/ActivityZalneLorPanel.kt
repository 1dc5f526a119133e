/*
 * Drives an LED panel on a remote device over SSH through a screen that sets text colour, rotation
 * and a panel fill colour. On start, a black clear-panel task probes the device. Its failure leads
 * to a package-permission request and then a sensor setup task, whose result enables or disables
 * the controls. Button clicks launch clear-panel or show-message tasks that report back through
 * one shared callback. Palette indices chosen in pickers or radio buttons select the colours sent,
 * and the rotation choice is kept in preferences between pauses.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Toast
import app.contextmenu.Device
import app.purchase.MessageBase
import app.zalnelor.ClearPanelTask
import app.zalnelor.ZalneLorReading
import app.zalnelor.ZalneLorSensorTask
import app.zalnelor.ZalneLorTask
import app.zalnelor.ShowMessageTask
import app.sftp.InstallPermissionDialog
import app.store.LedPanelSettings
import app.terminal.ToastUtils
import ads.NativeAdManager
import colorpicker.ColorPickerDialog
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R
import ui.widgets.setSpinnerStrings

class ActivityZalneLorPanel : BaseActivity(),
    RadioGroup.OnCheckedChangeListener,
    View.OnClickListener,
    ZalneLorSensorTask.ReadingListener {
    /**
     * Read from the launching intent in onCreate; every later SSHManager lookup depends on it
     * being set first.
     */
    private lateinit var dispositivo: Device
    /**
     * The setup/reconfiguration task; while it reports running, onCreateOptionsMenu returns false
     * and the reconfigure menu is not shown.
     */
    private var ledTask: ZalneLorSensorTask? = null
    private var panelTask: ClearPanelTask? = null
    private var textTask: ShowMessageTask? = null
    private var adLoader: NativeAdManager? = null

    /**
     * Indices into colorPalette: the defaults 0 and 2 select "#FFFFFF" and "#000000".
     */
    private var textColorIndex = 0 // white
    private var panelColorIndex = 2 // black
    /**
     * The colour pickers report a position in this list, so the order of entries fixes what each
     * index sent to the panel means.
     */
    private val colorPalette = arrayListOf(
        "#FFFFFF", // white
        "#9E9E9E", // grey
        "#000000", // black
        "#795548", // brown
        "#FF5722", // deep orange
        "#FF9800", // orange
        "#FFC107", // amber
        "#FFEB3B", // yellow
        "#CDDC39", // lime
        "#8BC34A", // lightgreen
        "#4CAF50", // green
        "#009688", // teal
        "#00BCD4", // cyan
        "#03A9F4", // light blue
        "#2196F3", // blue
        "#3F51B5", // indigo
        "#673AB7", // deep purple
        "#9C27B0", // purple
        "#E91E63", // pink
        "#FF0000" // red
    )

    /**
     * Shared by both send-command tasks: it hides the wait view, then shows either a confirmation
     * toast or the returned error.
     */
    private val commandCallback = object : ZalneLorTask.ResultListener {
        override fun onResult(error: MessageBase?) {
            setLoading(false)
            if (error == null)
                ToastUtils.makeToast(this@ActivityZalneLorPanel, R.string.comando_inviato, Toast.LENGTH_LONG).show()
            else
                showError(error)
        }
    }

    // ZalneLorSensorTask.ReadingListener
    override fun onProgress(message: String) {
        // Shows progress text from the sensor task on the wait overlay.
        findViewById<WaitView>(R.id.wait_view).message = message
    }

    override fun onSetupStart() {
        setLoading(true)
    }

    /**
     * The reading itself is ignored; only whether an error came back decides how the controls are
     * enabled.
     */
    override fun onResult(reading: ZalneLorReading?, error: MessageBase?) {
        updateUi(error)
    }

    /**
     * Turns the stored palette index into panel settings, e.g. index 2 gives fromHex("#000000").
     */
    private fun selectedPanelColor() = LedPanelSettings.fromHex(colorPalette[panelColorIndex])

    private fun selectedTextColor() = LedPanelSettings.fromHex(colorPalette[textColorIndex])

    /**
     * Called both after the setup task and when the startup probe needs no permission step, so it
     * always clears the loading state first.
     */
    private fun updateUi(error: MessageBase?) {
        setLoading(false)
        val enabled = error == null // enabled = terminale e sense hat disponibili

        val selezionaColoreTestoButton = findViewById<Button>(R.id.selezionaColoreTestoButton)
        selezionaColoreTestoButton.isEnabled = enabled
        findViewById<Spinner>(R.id.rotationSpinner).isEnabled = enabled
        findViewById<EditText>(R.id.messaggioEditText).isEnabled = enabled
        findViewById<Button>(R.id.inviaTestoButton).isEnabled = enabled
        findViewById<Button>(R.id.inviaColorePannelloButton).isEnabled = enabled
        findViewById<RadioButton>(R.id.radioOn).isEnabled = enabled
        findViewById<RadioButton>(R.id.radioOff).isEnabled = enabled
        findViewById<Button>(R.id.selezionaColorePannelloButton).isEnabled = enabled
        // With controls disabled, the panel colour button gets background 0 instead of the chosen
        // colour.
        findViewById<Button>(R.id.selezionaColorePannelloButton).setBackgroundColor(if (enabled) selectedPanelColor().asColor() else 0)

        if (error != null) {
            // Ads are requested only on success and only when isFeatureEnabled() is false.
            showError(error)
        } else if (!isFeatureEnabled()) {
            adLoader?.loadAndShow(
                this,
                "ADMOB_AD_UNIT_ID_1",
                "ADMOB_AD_UNIT_ID_2",
                "HUAWEI_AD_SLOT_ID"
            )
        }
    }

    private fun setLoading(loading: Boolean) {
        findViewById<WaitView>(R.id.wait_view).visibility = if (loading) View.VISIBLE else View.GONE

        // Rebuilding the menu re-runs onCreateOptionsMenu, which hides the reconfigure item while
        // ledTask is running.
        invalidateOptionsMenu()
    }

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        // On switches the panel colour to white and Off to black; any other id leaves the index
        // unchanged, but the button is still repainted.
        when (checkedId) {
            R.id.radioOn -> panelColorIndex = 0 // white
            R.id.radioOff -> panelColorIndex = 2 // black
            else -> {}
        }

        // aggiorna colore del pulsante di selezione del colore
        findViewById<Button>(R.id.selezionaColorePannelloButton).setBackgroundColor(selectedPanelColor().asColor())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.inviaColorePannelloButton -> {
                // Sends a fill using the current panel colour; the result arrives in
                // commandCallback.
                val ssh = SSHManager.getInstance(dispositivo)
                panelTask = ClearPanelTask(this, ssh, selectedPanelColor(), commandCallback)
                panelTask!!.execute()
                setLoading(true)
                findViewById<WaitView>(R.id.wait_view).message = getString(R.string.invio_comando)
            }
            R.id.inviaTestoButton -> {
                // The message text, colour and spinner rotation are read at click time.
                hideKeyboard()
                val ssh = SSHManager.getInstance(dispositivo)
                val text = findViewById<EditText>(R.id.messaggioEditText).text.toString()
                val rotationIndex = findViewById<Spinner>(R.id.rotationSpinner).selectedItemPosition
                // Maps the spinner position to degrees, e.g. position 2 gives 180; any position
                // outside 0..3 throws.
                val rotation = when (rotationIndex) {
                    0 -> 0
                    1 -> 90
                    2 -> 180
                    3 -> 270
                    else -> throw IllegalArgumentException("Posizione spinner rotazione non gestita: $rotationIndex")
                }
                textTask = ShowMessageTask(this, ssh, text, selectedTextColor(), rotation, commandCallback)
                textTask!!.execute()
                setLoading(true)
                findViewById<WaitView>(R.id.wait_view).message = getString(R.string.invio_comando)
            }
            R.id.selezionaColoreTestoButton -> {
                // The picker returns a palette position, stored as the new text colour index, and
                // the button is repainted with that colour.
                ColorPickerDialog(this).apply {
                    setColors(colorPalette)
                    titolo = getString(R.string.text_color)
                    conferma = true
                    hideButtons = true
                    buttonsView.visibility = View.GONE
                    listener = object : ColorPickerDialog.ColorSelectionListener {
                        override fun onColorSelected(posizione: Int, item: Int) {
                            textColorIndex = posizione
                            findViewById<Button>(R.id.selezionaColoreTestoButton)
                                .setBackgroundColor(selectedTextColor().asColor())
                        }

                        override fun onCancel() {}
                    }
                    prepare()
                    show()
                }
            }
            R.id.selezionaColorePannelloButton -> {
                val radioButton = findViewById<View>(R.id.gruppoRadio) as RadioGroup
                // The panel colour picker opens only when On is checked; with Off checked the
                // click does nothing.
                if (radioButton.checkedRadioButtonId == R.id.radioOn) {
                    ColorPickerDialog(this).apply {
                        setColors(colorPalette)
                        titolo = getString(R.string.panel_color)
                        conferma = true
                        hideButtons = true
                        buttonsView.visibility = View.GONE
                        listener = object : ColorPickerDialog.ColorSelectionListener {
                            override fun onColorSelected(posizione: Int, item: Int) {
                                panelColorIndex = posizione
                                findViewById<Button>(R.id.selezionaColorePannelloButton)
                                    .setBackgroundColor(selectedPanelColor().asColor())
                            }

                            override fun onCancel() {}
                        }
                        prepare()
                        show()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_zalnelor_panel)
        setToolbarTitle(R.string.zalnelor_ledpanel)

        // Needs a Device serializable extra under "dispositivo"; without one the cast throws.
        dispositivo = intent.getSerializableExtra("dispositivo") as Device

        // Buttons start painted with the default colours so they match the indices before any
        // choice is made.
        findViewById<Button>(R.id.selezionaColoreTestoButton).setBackgroundColor(selectedTextColor().asColor())
        findViewById<Button>(R.id.selezionaColoreTestoButton).setOnClickListener(this)
        findViewById<Button>(R.id.inviaTestoButton).setOnClickListener(this)
        findViewById<Button>(R.id.selezionaColorePannelloButton).setBackgroundColor(selectedPanelColor().asColor())
        findViewById<Button>(R.id.selezionaColorePannelloButton).setOnClickListener(this)
        findViewById<Button>(R.id.inviaColorePannelloButton).setOnClickListener(this)
        findViewById<RadioGroup>(R.id.gruppoRadio).setOnCheckedChangeListener(this)
        // The four labels line up with the positions mapped to degrees in onClick.
        findViewById<Spinner>(R.id.rotationSpinner).setSpinnerStrings("0°", "90°", "180°", "270°")

        supportActionBar?.elevation = 0f

        findViewById<BarDispositivo>(R.id.bar_dispositivo).nomeDispositivo = dispositivo.name
        adLoader = NativeAdManager(this)
    }

    /**
     * Returning false while ledTask is running leaves the options menu empty.
     */
    override fun onCreateOptionsMenu(menu: Menu) = if (ledTask?.running == true) false else {
        menuInflater.inflate(R.menu.riconfigura, menu)
        super.onCreateOptionsMenu(menu)
        true
    }

    override fun onDestroy() {
        // Each task is cancelled and loses its listener so no callback reaches this activity after
        // it is destroyed.
        ledTask?.cancel(true)
        ledTask?.listener = null
        ledTask = null
        panelTask?.cancel(true)
        panelTask?.listener = null
        panelTask = null
        textTask?.cancel(true)
        textTask?.listener = null
        textTask = null
        adLoader?.destroy()

        super.onDestroy()
    }

    /**
     * Reconfigure detaches and cancels any previous setup task before starting a new one in
     * reconfigure-and-read mode, so only the newest task reports back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.riconfigura -> {
            ledTask?.listener = null
            ledTask?.cancel(true)
            ledTask = ZalneLorSensorTask(this, SSHManager.getInstance(dispositivo), ZalneLorSensorTask.Target.LEDPANEL, ZalneLorSensorTask.Mode.RICONFIGURAZIONE_E_LETTURA, this)
            ledTask!!.execute()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Saves the spinner position so onResume can restore it; onResume falls back to 0 (0°)
        // when nothing was stored.
        getDefaultPreferences()
            .edit()
            .putInt("indice_rotazione_testo_sense_hat", findViewById<Spinner>(R.id.rotationSpinner).selectedItemPosition)
            .apply()
    }

    override fun onResume() {
        super.onResume()
        findViewById<Spinner>(R.id.rotationSpinner).setSelection(getDefaultPreferences().getInt("indice_rotazione_testo_sense_hat", 0))
    }

    override fun onStart() {
        super.onStart()
        // Each start clears the panel to black as a probe; its outcome decides whether the
        // package-permission step is needed.
        val ssh = SSHManager.getInstance(dispositivo)
        panelTask = ClearPanelTask(this, ssh, LedPanelSettings.fromHex("#000000"), object : ZalneLorTask.ResultListener {
            override fun onResult(error: MessageBase?) {
                // Drops the reference only if panelTask still holds this probe's callback, so a
                // send-command task started in the meantime keeps its reference.
                if (panelTask?.listener === this) panelTask = null
                // An error while SSH is still connected leads to the permission request; an error
                // with no connection goes straight to updateUi and is shown.
                if (error != null && ssh.isConnected) {
                    // configura permessi pacchetti necessari
                    val packages = ArrayList(ZalneLorSensorTask.requiredPackages).apply {
                        add("zalnelor_sensor_v2.py")
                        add("zalnelor_ledpanel.py")
                    }
                    InstallPermissionDialog(this@ActivityZalneLorPanel, "permessi_pacchetti_zalnelor", packages).requestPermission { granted ->
                        if (granted) {
                            // permessi concessi: avvia task del pannello led
                            ledTask = ZalneLorSensorTask(this@ActivityZalneLorPanel, ssh, ZalneLorSensorTask.Target.LEDPANEL, ZalneLorSensorTask.Mode.CONFIGURAZIONE_E_LETTURA, this@ActivityZalneLorPanel)
                            ledTask!!.execute()
                        } else {
                            // permessi non concessi
                            ToastUtils.makeToast(this@ActivityZalneLorPanel, R.string.permessi_installazione_pacchetti_non_concessi, Toast.LENGTH_LONG).show()
                            // Refused permissions close the screen, since the setup task cannot
                            // run.
                            finish()
                        }
                    }
                } else {
                    // controllo permessi non necessario
                    updateUi(error)
                }
            }
        })
        // Loading is shown with the reading message until either callback path hides it.
        panelTask?.execute()
        setLoading(true)
        findViewById<WaitView>(R.id.wait_view).message = getString(R.string.lettura)
    }

    companion object
}
