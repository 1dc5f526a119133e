/*
 * Shows live images from a camera on a remote device and lets the user tune how they are taken.
 * onCreate loads this device's settings from JSON in shared preferences, then startCameraDetection
 * runs a CameraDetectionTask. When onCameraDetected reports a usable camera, startCapture runs a
 * GpioTask with a raspistill command built from cameraSettings. Each image that reaches onResult
 * is shown and triggers the next capture, and cameraLocked marks that this loop is running. The
 * options-menu dialogs edit cameraSettings through listener classes, and onPause saves it. onPause
 * and releaseResources detach the tasks' callbacks and stop detection, and onResume restarts
 * detection.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.camera.CameraDetectionTask
import app.camera.CameraSettings
import app.camera.CaptureCallback
import app.camera.CaptureTask
import app.camera.GpioTask
import app.camera.buildRaspistillCommand
import dialogs.DialogUtils
import app.dispatch.UiRunnable
import app.listeners.CameraDialogClickListener
import app.listeners.CameraOptionListener
import app.listeners.BrightnessSeekListener
import app.listeners.CheckedItemListener
import app.listeners.CompensationSeekListener
import app.listeners.ContrastSeekListener
import app.listeners.SaturationSeekListener
import app.listeners.SettingsApplyListener
import app.listeners.SharpnessSeekListener
import app.purchase.MessageBase
import app.terminal.ToastUtils
import app.ui.ToastFactory
import app.util.ClickAction
import com.github.chrisbanes.photoview.PhotoView
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.EmptyView
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R
import java.io.OutputStream
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class ActivityCameraPiModule : CameraActivity(),
    SwipeRefreshLayout.OnRefreshListener, CaptureCallback,
    CameraDetectionTask.CameraDetectionListener {

    /* Variabili */
    lateinit var cameraSettings: CameraSettings
    /**
     * Image waiting to be written once a save location comes back in onActivityResult with request
     * code 1, which clears it whatever the result code.
     */
    var bitmapToSave: Bitmap? = null
    /**
     * Set only when onPause cancels a detection that is still running, so onResume knows to start
     * it again and clears the flag.
     */
    private var detectionPaused = false

    /**
     * Only this class assigns it, and onCreateOptionsMenu reads its status to hide the menu while
     * detection runs.
     */
    var detectionTask: CameraDetectionTask? = null
        private set
    /**
     * The most recent capture task; startCapture replaces it on every round of the capture loop.
     */
    var gpioTask: GpioTask? = null
        private set
    var captureTask: CaptureTask? = null

    /**
     * Each task's listener or callback is cleared before cancel(true), which detaches the activity
     * from it; the field is then nulled, so a second call does nothing.
     */
    override fun releaseResources() {
        detectionTask?.listener = null
        detectionTask?.cancel(true)
        detectionTask = null

        gpioTask?.callback = null
        gpioTask?.cancel(true)
        gpioTask = null

        captureTask?.callback = null
        captureTask?.cancel(true)
        captureTask = null
    }

    /**
     * The previous GpioTask is not cancelled, but its callback is cleared first, so only the
     * newest task keeps this activity as its callback; the result comes back through onResult.
     */
    fun startCapture() {
        val command = buildRaspistillCommand(cameraSettings, "-")

        gpioTask?.callback = null

        val task = GpioTask(
            this, SSHManager.getInstance(dispositivo),
            command, this
        )
        task.execute()
        this.gpioTask = task
    }

    /**
     * A task already in detectionTask is overwritten without being cancelled; the outcome arrives
     * in onCameraDetected, and the wait overlay with the reading message stays up until then.
     */
    fun startCameraDetection() {
        val cameraDetectionTask = CameraDetectionTask(this, SSHManager.getInstance(dispositivo), this)
        cameraDetectionTask.execute()
        this.detectionTask = cameraDetectionTask
        setWaitVisible(true)
        showWaitMessage(getString(R.string.lettura))
    }

    /**
     * Only request code 1 is handled here; the bitmap is written to the document the user picked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // With no intent data or no URI, nothing is written and no toast appears, but
                // bitmapToSave is still cleared below.
                data?.data?.let { uri ->
                    var out: OutputStream? = null
                    // Any exception from opening, compressing or flushing ends in the catch, so
                    // the user sees exactly one of the two toasts.
                    try {
                        // salva l'immagine nel file scelto
                        val image = bitmapToSave!!
                        out = contentResolver.openOutputStream(uri)
                        // The image is saved as JPEG at quality 80. A null bitmapToSave is
                        // reported as a failed save.
                        image.compress(Bitmap.CompressFormat.JPEG, 80, out)
                        out?.flush()
                        // notifica utente
                        val toast = ToastFactory.makeText(
                            this@ActivityCameraPiModule,
                            getString(R.string.file_salvato_con_successo),
                            Toast.LENGTH_LONG
                        )
                        ToastUtils.getStyledToast(toast)
                        toast.show()
                    } catch (e: Exception) {
                        val toast = ToastFactory.makeText(
                            this@ActivityCameraPiModule,
                            getString(R.string.file_non_salvato),
                            Toast.LENGTH_LONG
                        )
                        ToastUtils.getStyledToast(toast)
                        toast.show()
                        e.printStackTrace()
                    } finally {
                        // Close errors are swallowed, so they cannot override the toast that was
                        // already shown.
                        try {
                            out?.close()
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
            // Cleared for every request-code-1 result, OK or not, so a later save never reuses an
            // old image.
            bitmapToSave = null
        }
    }

    /**
     * Settings are stored per device, keyed by the device name in the private "camera_settings"
     * preferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //// Parte camera settings

        // prova a leggere un vecchio file di configurazione
        val deviceName = dispositivo.name
        val jsonString = getSharedPreferences("camera_settings", Context.MODE_PRIVATE)
            .getString(deviceName, null)
        // ottiene o crea le impostazioni della camera
        try {
            // No stored string gives default settings for this device; malformed JSON throws
            // JSONException, and the catch falls back to the same defaults.
            cameraSettings = jsonString?.let {
                CameraSettings.get(
                    JSONObject(it), this,
                    deviceName
                )
            } ?: CameraSettings(this, deviceName)
        } catch (e: JSONException) {
            e.printStackTrace()
            cameraSettings = CameraSettings(this, deviceName)
        }

        // swipe layout
        val layout = findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        layout.setOnRefreshListener(this) // listener

        // screenshots
        if (BuildConfig.BUILD_TYPE == "screenshots") {
            findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
            findViewById<PhotoView>(R.id.camera_view)
                .setImageResource(R.drawable.sandrea)
            return
        }

        // start camera proceedure
        startCameraDetection()
    }

    /**
     * Returning false while detection runs means no options menu is shown for that pass.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // detectionTask in esecuzone sucede se sono in fase di rilevamento
        if (detectionTask?.getStatus() == AsyncTask.Status.RUNNING) {
            return false  // in fase di rilevamento non c'è menu
        }

        // altrimenti ci mette il menu di default
        menuInflater.inflate(R.menu.camera, menu)
        return true
    }

    /**
     * Each handled item builds and shows a dialog whose listener gets this activity; handled ids
     * fall through to return true, and other ids go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.menuBilanciamentoBianco -> {
                val whiteBalanceBuilder = AlertDialog.Builder(
                    this
                )
                whiteBalanceBuilder.setTitle(R.string.bilanciamento_bianco)
                // Labels shown to the user; they match VALORI by index, so both arrays must keep
                // the same order and length.
                val values = arrayOf(
                    getString(R.string.off),
                    getString(R.string.auto),
                    getString(R.string.bilanciamento_bianco_soleggiato),
                    getString(R.string.bilanciamento_bianco_nuvoloso),
                    getString(R.string.bilanciamento_bianco_tungsteno),
                    getString(R.string.bilanciamento_bianco_fluorescente),
                    getString(R.string.bilanciamento_bianco_incandescente),
                    getString(R.string.bilanciamento_bianco_flash),
                    getString(R.string.bilanciamento_bianco_orizzonte),
                    getString(R.string.bilanciamento_bianco_greyworld)
                )
                val VALORI = arrayOf(
                    "off", "auto", "sun", "cloudshade", "tungsten", "fluorescent",
                    "incandescent", "flash", "horizon", "greyworld"
                )

                // ottiene il valore corrente
                val index = cameraSettings.whiteBalance
                        ?.let { corrente ->
                            var rit = -1
                            // Linear search for the stored value in VALORI: a match gives its
                            // index, no match leaves -1 (no item checked), and a null whiteBalance
                            // gives 1, "auto"; for example "cloudshade" gives 3. VALORI[0] is read
                            // before any size check, so the array must not be empty.
                            var i = 0
                            val length = VALORI.size
                            while (true) {
                                if (corrente == VALORI[i]) {
                                    rit = i
                                    break
                                }
                                val j = i + 1
                                if (j <= length - 1) {
                                    i = j
                                } else {
                                    break
                                }
                            }
                            rit
                        } ?: 1
                whiteBalanceBuilder
                    .setSingleChoiceItems(
                        values, index,
                        CameraOptionListener(
                            this@ActivityCameraPiModule, VALORI,
                            0
                        )
                    )
                // mostra
                DialogUtils.showWithNegativeButton(whiteBalanceBuilder, android.R.string.cancel, null)
            }
            // The list opens with no item checked (-1), so the user must tap a choice;
            // CameraDialogClickListener gets 1 as passed here.
            R.id.menuCattura -> {
                val builder = AlertDialog.Builder(
                    this
                )
                builder.setTitle(R.string.cattura)
                val values = arrayOf<CharSequence?>(
                    getString(R.string.immagine_corrente),
                    getString(R.string.immagine_5mpx)
                )
                builder.setSingleChoiceItems(
                    values, -1,
                    CameraDialogClickListener(this, 1)
                )
                // mostra
                DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
            }
            // Same layout as white balance: labels in valuesE match the raw values in VALORIE by
            // index.
            R.id.menuEsposizione -> {
                val expoDialog = AlertDialog.Builder(
                    this
                )
                expoDialog.setTitle(R.string.esposizione)
                val valuesE = arrayOf<CharSequence?>(
                    getString(R.string.off),
                    getString(R.string.auto),
                    getString(R.string.esposizione_notte),
                    getString(R.string.esposizione_controluce),
                    getString(R.string.esposizione_riflettore),
                    getString(R.string.esposizione_sport),
                    getString(R.string.esposizione_neve),
                    getString(R.string.esposizione_spiaggia),
                    getString(R.string.esposizione_lunghissima),
                    getString(R.string.esposizione_fuochi_artificio)
                )
                val VALORIE = arrayOf(
                    "off", "auto", "night", "backlight", "spotlight",
                    "sports", "snow", "beach", "verylong", "fireworks"
                )

                // ottiene il valore corrente dell'esposizione
                val posE = cameraSettings.exposure
                        ?.let { corrente ->
                            var rit = -1
                            // Same search as for white balance: a stored value not in VALORIE
                            // gives -1, and a null exposure gives 1, "auto"; for example "night"
                            // gives 2.
                            var i = 0
                            val length = VALORIE.size
                            while (true) {
                                if (corrente == VALORIE[i]) {
                                    rit = i
                                    break
                                }
                                val j = i + 1
                                if (j <= length - 1) {
                                    i = j
                                } else {
                                    break
                                }
                            }
                            rit
                        } ?: 1
                expoDialog.setSingleChoiceItems(
                    valuesE, posE,
                    CameraOptionListener(
                        this@ActivityCameraPiModule, VALORIE,
                        1
                    )
                )
                // mostra
                DialogUtils.showWithNegativeButton(expoDialog, android.R.string.cancel, null)
            }
            // Hides the system bars and forces landscape, then posts UiRunnable on the main
            // thread's looper to run 4000 ms later.
            R.id.menuFullScreen -> {
                hideSystemUi()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Handler().postDelayed(
                    UiRunnable(this),
                    4000L
                )
            }
            // Builds the options dialog from a custom layout; each label shows the stored value,
            // and each seek bar starts from that value plus an offset.
            R.id.menuOpzioni -> {

                val builder = AlertDialog.Builder(
                    this
                )
                builder.setTitle(R.string.opzioni_camera)
                val cameraView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_opzioni_camera, null)
                builder.setView(cameraView)
                val nitidezza = cameraView.findViewById<TextView>(R.id.nitidezzaTextView)
                val contrasto = cameraView.findViewById<TextView>(R.id.contrastoTextView)
                val luminosita = cameraView.findViewById<TextView>(R.id.luminositaTextView)
                val saturazione = cameraView.findViewById<TextView>(R.id.saturazioneTextView)
                val compensazione = cameraView.findViewById<TextView>(R.id.compensazioneTextView)
                // Locale.ENGLISH keeps the number in ASCII digits on any device locale; the label
                // and value are separated by two spaces.
                nitidezza.setText(String.format(
                    Locale.ENGLISH, "%s  %d", getString(R.string.nitidezza),
                    cameraSettings.sharpness
                ))

                contrasto.setText(String.format(
                    Locale.ENGLISH, "%s  %d", getString(R.string.contrasto),
                    cameraSettings.contrast
                ))

                luminosita.setText(String.format(
                    Locale.ENGLISH, "%s  %d", getString(R.string.luminosita),
                    cameraSettings.brightness
                ))
                saturazione.setText(String.format(
                    Locale.ENGLISH, "%s  %d", getString(R.string.saturazione),
                    cameraSettings.saturation
                ))
                compensazione.setText(String.format(
                    Locale.ENGLISH, "%s  %d",
                    getString(R.string.compensazione), cameraSettings.compensation
                ))

                val nitidezzaSeek = cameraView
                    .findViewById<SeekBar>(R.id.nitidezzaSeekbar)
                // Sharpness, contrast and saturation are shifted by 100 so negative values fit a
                // seek bar that starts at 0; for example, sharpness -20 gives progress 80.
                nitidezzaSeek.progress = cameraSettings.sharpness + 100
                nitidezzaSeek.setOnSeekBarChangeListener(
                    SharpnessSeekListener(nitidezza, this)
                )
                val contrastoSeek = cameraView
                    .findViewById<SeekBar>(R.id.contrastoSeekbar)
                contrastoSeek.progress = cameraSettings.contrast + 100
                contrastoSeek.setOnSeekBarChangeListener(
                    ContrastSeekListener(contrasto, this)
                )
                val luminositaSeek = cameraView.findViewById<SeekBar>(R.id.luminositaSeekBar)
                // Brightness has no offset: the stored value is used directly as the progress.
                luminositaSeek.progress = cameraSettings.brightness
                luminositaSeek.setOnSeekBarChangeListener(
                    BrightnessSeekListener(luminosita, this)
                )
                val saturazioneSeek = cameraView
                    .findViewById<SeekBar>(R.id.saturazioneSeekbar)
                saturazioneSeek.progress = cameraSettings.saturation + 100
                saturazioneSeek.setOnSeekBarChangeListener(
                    SaturationSeekListener(saturazione, this)
                )
                val compensazioneSeek = cameraView
                    .findViewById<SeekBar>(R.id.compensazioneSeekbar)
                // Compensation is shifted by 10, so -10 gives progress 0 and 0 gives 10.
                compensazioneSeek.progress = cameraSettings.compensation + 10
                compensazioneSeek.setOnSeekBarChangeListener(
                    CompensationSeekListener(compensazione, this)
                )
                // The OK button gives all five seek bars to SettingsApplyListener, so it reads
                // their positions at the time OK is pressed.
                builder.setPositiveButton(
                    android.R.string.ok,
                    SettingsApplyListener(
                        this, nitidezzaSeek, contrastoSeek, luminositaSeek,
                        saturazioneSeek, compensazioneSeek
                    )
                )
                builder.setNegativeButton(android.R.string.cancel, null)
                val dialog = builder.create()
                dialog.show()
            }
            R.id.menuQualita -> {
                val qualitaDialog = AlertDialog.Builder(
                    this
                )
                qualitaDialog.setTitle(R.string.qualita)
                val valuesQ = arrayOf<CharSequence?>(
                    getString(R.string.alto), getString(
                        R.string.medio
                    ), getString(R.string.basso)
                )
                // Maps the stored width to a quality item: 640 is high (0), 320 medium (1), 160
                // low (2); any other width gives -1, so no item is checked.
                val posQ = when (cameraSettings.width) {
                    640 -> 0
                    320 -> 1
                    160 -> 2
                    else -> -1
                }
                qualitaDialog.setSingleChoiceItems(
                    valuesQ, posQ, CameraDialogClickListener(
                        this,
                        0
                    )
                )
                DialogUtils.showWithNegativeButton(qualitaDialog, android.R.string.cancel, null)

            }
            R.id.menuRifletti -> {
                val riflettiDialog = AlertDialog.Builder(
                    this
                )
                riflettiDialog.setTitle(R.string.rifletti)
                val valuesR = arrayOf<CharSequence?>(getString(R.string.orizzontale), getString(R.string.verticale))
                // The same array goes to CheckedItemListener and to ClickAction, so whatever it
                // holds when OK is pressed is what ClickAction sees.
                val checkedItemsR = booleanArrayOf(
                    cameraSettings.flipHorizontal,
                    cameraSettings.flipVertical
                )
                riflettiDialog.setMultiChoiceItems(
                    valuesR, checkedItemsR,
                    CheckedItemListener(checkedItemsR, 0)
                )
                riflettiDialog.setPositiveButton(
                    android.R.string.ok,
                    ClickAction(this, checkedItemsR)
                )
                DialogUtils.showWithNegativeButton(riflettiDialog, android.R.string.cancel, null)
            }

            // caso: ruota
            R.id.menuRotazione -> {
                val rotazioneDialog = AlertDialog.Builder(
                    this
                )
                rotazioneDialog.setTitle(R.string.rotazione)

                // creo la lista di opzioni
                val gradiP = arrayOf(0, 90, 180, 270)
                // Labels are the degree values with a degree sign, for example "90°", in the same
                // order as gradiP.
                val valuesRot = ArrayList<String?>(gradiP.size)
                for (i in gradiP.indices) {
                    valuesRot.add(gradiP[i].toString() + "°")
                }
                // A rotation not in gradiP, such as 45, finds no index, and 0° is checked instead.
                var pos = gradiP.indexOf(cameraSettings.rotation)
                // rotazione non presente tra le opzioni
                if (pos == -1) {
                    pos = 0 // metto a 0° di default
                }
                rotazioneDialog.setSingleChoiceItems(
                    valuesRot.toTypedArray(),
                    pos, ClickAction(this, gradiP)
                )
                // mostra
                DialogUtils.showWithNegativeButton(rotazioneDialog, android.R.string.cancel, null)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached only by the handled ids, so those selections are marked as consumed.
        return true
    }


    /**
     * Pending edits are persisted here because there is no other save point. Detaching the
     * GpioTask callback stops the capture loop in onResult while the activity is paused.
     * cameraLocked is left as it is, so onResume can resume.
     */
    override fun onPause() {
        super.onPause()

        // salva eventuali modifiche alla configurazione corrente
        cameraSettings.save()

        // reset variabili
        bitmap = null

        // scollega il task di cattura dall'activity
        gpioTask?.callback = null
        // Only a detection that is still running is cancelled and flagged; one that already
        // finished leaves detectionPaused false, and onResume then relies on cameraLocked alone.
        if (detectionTask?.getStatus() == AsyncTask.Status.RUNNING) {
            detectionTask?.listener = null
            detectionTask?.cancel(true)
            detectionPaused = true
        }
        resetView()
    }


    /**
     * The swipe spinner is stopped at once because the detection wait overlay takes its place;
     * onCameraDetected disables the swipe container after a successful detection.
     */
    override fun onRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setRefreshing(false)
        startCameraDetection()
    }

    /**
     * Also runs right after onCreate, when detectionPaused is still false, so whether detection
     * restarts then depends only on cameraLocked.
     */
    override fun onResume() {
        super.onResume()
        // riavvia
        if (cameraLocked || detectionPaused) {
            detectionPaused = false
            startCameraDetection()
        }
    }

    /**
     * Capture starts only when the camera is both supported and detected and no error is given; an
     * error shows that error, and any other case shows the camera-not-found dialog and ignores
     * error.
     */
    override fun onCameraDetected(
        supported: Boolean,
        detected: Boolean,
        error: MessageBase?
    ) {
        if (supported && detected) {
            if (error == null) {
                // nasconde il swipelayout e avvia la proceedure di cattura
                findViewById<SwipeRefreshLayout>(R.id.swipe_container).setEnabled(
                    false
                )
                setWaitVisible(true)
                showWaitMessage(getString(R.string.lettura))

                // nasconde la navigation bar solo in landscape
                if (resources
                        .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ) {
                    hideSystemUi()
                }

                // The interstitial ad is requested before the first capture starts.
                showInterstitialAd()

                // avviala proceedure di cattura
                startCapture()
            } else {
                showError(error)
                hideWaitAndReset()
            }
        } else {
            showMessageDialog(R.string.attenzione, R.string.camera_non_trovata)
            hideWaitAndReset()
        }
    }

    /**
     * Drives the capture loop: an image is shown and the next capture starts; a null image during
     * streaming restarts detection; a null image on the first capture stops with a message.
     */
    override fun onResult(result: Bitmap?, error: MessageBase?) {
        // Read before cameraLocked is overwritten, because a null result sets cameraLocked to
        // false and would hide that streaming was running.
        val wasStreaming = cameraLocked
        this.bitmap = result
        this.cameraLocked = bitmap != null
        if (bitmap != null) {
            showCapture(bitmap!!)
            if (cameraLocked) {
                startCapture()
            }
        } else if (wasStreaming) {
            // errore riavvia
            startCameraDetection()
        } else {
            // nessuna immagine dalla prima cattura: mostra l'errore invece di riprovare all'infinito
            if (error != null) showError(error) else showMessageDialog(R.string.attenzione, R.string.camera_non_trovata)
            // For example, a null first result with a null error shows the camera-not-found
            // dialog; either way the wait state is reset and no capture is retried.
            hideWaitAndReset()
        }
    }

    /**
     * Nothing is done here when a capture reports cancellation.
     */
    override fun onCancel() {
    }

    companion object {

        /* Costanti */
        const val NO_VALUE = 0
    }
}
