/*
 * Shows a live image from a USB camera on a remote device reached over SSH, and lets the user
 * tune, rotate, flip and save it. On create, settings stored as JSON under the device name are
 * loaded and device listing starts. The listing picks a camera and starts a capture task, and each
 * frame that task returns starts the next capture, so frames arrive in a loop until the task's
 * callback is detached. A failed frame outside setup starts the package install path, whose result
 * goes back through the same device selection and capture start. Pause detaches the running
 * callbacks and resume restarts through detection, while releaseResources detaches and cancels all
 * four tasks.
 */
package it.Bratatix.raspcontroller.activity

import app.util.ClickAction
import android.app.Activity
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
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.camera.CaptureCallback
import app.camera.CaptureTask
import app.camera.buildFswebcamCommand
import app.camera.GpioTask
import app.camera.UsbCameraSettings
import app.camera.VideoDeviceListTask
import app.camera.WebcamCaptureTask
import dialogs.DialogUtils
import app.dispatch.UiRunnable
import app.purchase.MessageBase
import app.purchase.NoUsbCameraFailure
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R
import app.listeners.BrightnessSeekListener2
import app.listeners.CameraDialogClickListener2
import app.listeners.CameraSeekBarsListener
import app.listeners.CheckedItemListener
import app.listeners.ContrastSeekListener2
import app.listeners.DialogClickListener2
import app.listeners.SaturationSeekListener2
import app.listeners.SharpnessSeekListener2
import org.json.JSONException
import org.json.JSONObject
import app.sftp.InstallPermissionDialog
import app.terminal.ToastUtils
import app.ui.ToastFactory
import java.io.OutputStream
import java.util.Locale

/**
 * Receives callbacks from pull-to-refresh, the device listing task, the install task and each
 * capture task, and all of them lead into handleResult or onResult.
 */
class ActivityCameraUsb : CameraActivity(), SwipeRefreshLayout.OnRefreshListener, VideoDeviceListTask.VideoDeviceListListener, WebcamCaptureTask.WebcamCaptureListener, CaptureCallback {

    /**
     * Lists the video devices, and its result arrives in onDevicesListed.
     */
    var detectionTask: VideoDeviceListTask? = null
    /**
     * Install task started by checkPackagesAndInstall. While it runs, onCreateOptionsMenu builds
     * no menu, and its result comes back through onCaptureResult.
     */
    var installTask: WebcamCaptureTask? = null
    /**
     * Runs the fswebcam command for one frame. Setting its callback to null is how the frame loop
     * is stopped without cancelling the task.
     */
    var captureTask: GpioTask? = null
    /**
     * In this file it is only cleared and cancelled, in releaseResources.
     */
    var previewTask: CaptureTask? = null

    /**
     * Set by checkPackagesAndInstall. onResult reads it so that a frame failing after setup is
     * reported instead of starting another install.
     */
    var setupInProgress = false
    /**
     * True when onPause cut a running detection short by detaching its listener, so onResume knows
     * to run it again.
     */
    private var detectionPaused = false

    lateinit var cameraSettings: UsbCameraSettings
    /**
     * Device names from the last listing. handleResult picks the camera from this list and
     * showDeviceDialog offers the same list.
     */
    var devices = emptyList<String>()

    /** Immagine da salvare nel file scelto dall'utente. */
    var capturedBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The device name is the key for the stored settings, so each remote device keeps its own
        // camera settings.
        val suffix = dispositivo.name
        val jsonText = getSharedPreferences("usb_camera_settings", Context.MODE_PRIVATE)
                .getString(suffix, null)

        // Missing or malformed JSON falls back to default settings under the same key, so a bad
        // stored entry does not stop the activity from opening.
        cameraSettings = if (jsonText == null) {
            UsbCameraSettings(this, suffix)
        } else {
            try {
                val json = JSONObject(jsonText)
                UsbCameraSettings.fromJson(json, this, suffix)
            } catch (e: JSONException) {
                e.printStackTrace()
                UsbCameraSettings(this, suffix)
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)

        detectDevices()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no menu is shown while installation runs, so settings and
        // reconfiguration can't be changed during setup.
        if (installTask?.status == AsyncTask.Status.RUNNING) {
            return false
        }

        menuInflater.inflate(R.menu.camera_usb, menu)
        menuInflater.inflate(R.menu.riconfigura, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuCattura -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.cattura)
                val items = arrayOf(getString(R.string.immagine_corrente), getString(R.string.alta_risoluzione))
                builder.setSingleChoiceItems(items, -1, CameraDialogClickListener2(this, 1))
                DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
            }
            R.id.menuFullScreen -> {
                // Hides the system bars and forces landscape, then posts UiRunnable to run after
                // 4000 ms.
                hideSystemUi()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                Handler().postDelayed(UiRunnable(this), 4000)
            }
            R.id.menuQualita -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.qualita)
                val items = arrayOf(getString(R.string.alto), getString(R.string.medio), getString(R.string.basso))
                // The width decides which quality row is checked: 640 is high, 320 medium and 160
                // low. Any other width, such as 1280, leaves no row checked.
                val checked = when (cameraSettings.width) {
                    640 -> 0
                    320 -> 1
                    160 -> 2
                    else -> -1
                }
                builder.setSingleChoiceItems(items, checked, CameraDialogClickListener2(this, 0))
                DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
            }
            R.id.menuDevice -> {
                showDeviceDialog(false)
            }
            R.id.menuOpzioni -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.opzioni_camera)
                val layout = LayoutInflater.from(this).inflate(R.layout.dialog_opzioni_camera, null)
                builder.setView(layout)

                val nitidezzaTextView: TextView = layout.findViewById(R.id.nitidezzaTextView)
                val contrastoTextView: TextView = layout.findViewById(R.id.contrastoTextView)
                val luminositaTextView: TextView = layout.findViewById(R.id.luminositaTextView)
                val saturazioneTextView: TextView = layout.findViewById(R.id.saturazioneTextView)

                val locale = Locale.ENGLISH
                // Formatting with Locale.ENGLISH keeps the digits the same whatever the device
                // language is.
                nitidezzaTextView.text = String.format(locale, "%s  %d", getString(R.string.nitidezza), cameraSettings.sharpness)
                contrastoTextView.text = String.format(locale, "%s  %d", getString(R.string.contrasto), cameraSettings.contrast)
                luminositaTextView.text = String.format(locale, "%s  %d", getString(R.string.luminosita), cameraSettings.brightness)
                saturazioneTextView.text = String.format(locale, "%s  %d", getString(R.string.saturazione), cameraSettings.saturation)

                val compensazioneTextView: TextView = layout.findViewById(R.id.compensazioneTextView)
                val compensazioneSeekbar: SeekBar = layout.findViewById(R.id.compensazioneSeekbar)
                compensazioneTextView.visibility = View.GONE
                compensazioneSeekbar.visibility = View.GONE

                val nitidezzaSeekBar: SeekBar = layout.findViewById(R.id.nitidezzaSeekbar)
                // Sharpness, contrast and saturation are shifted by 100 to fit the seek bar, so a
                // stored -100 becomes progress 0 and a stored 0 becomes progress 100. Brightness
                // is used as stored.
                nitidezzaSeekBar.progress = cameraSettings.sharpness + 100
                nitidezzaSeekBar.setOnSeekBarChangeListener(SharpnessSeekListener2(nitidezzaTextView, this))

                val contrastoSeekBar: SeekBar = layout.findViewById(R.id.contrastoSeekbar)
                contrastoSeekBar.progress = cameraSettings.contrast + 100
                contrastoSeekBar.setOnSeekBarChangeListener(ContrastSeekListener2(contrastoTextView, this))

                val luminositaSeekBar: SeekBar = layout.findViewById(R.id.luminositaSeekBar)
                luminositaSeekBar.progress = cameraSettings.brightness
                luminositaSeekBar.setOnSeekBarChangeListener(BrightnessSeekListener2(luminositaTextView, this))

                val saturazioneSeekBar: SeekBar = layout.findViewById(R.id.saturazioneSeekbar)
                saturazioneSeekBar.progress = cameraSettings.saturation + 100
                saturazioneSeekBar.setOnSeekBarChangeListener(SaturationSeekListener2(saturazioneTextView, this))

                // CameraSeekBarsListener receives all four bars and is attached only to OK, so it
                // reads them together when the dialog is confirmed.
                val listener = CameraSeekBarsListener(this,
                        nitidezzaSeekBar, contrastoSeekBar, luminositaSeekBar, saturazioneSeekBar)
                builder.setPositiveButton(android.R.string.ok, listener)
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.create().show()
            }
            R.id.menuRotazione -> {
                val rotations = arrayOf(0, 90, 180, 270)

                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.rotazione)
                val items = ArrayList<String>(rotations.size)
                for (i in rotations.indices) {
                    val rotation = "${rotations[i]}°"
                    items.add(rotation)
                }

                // A stored rotation that is not in the list, for example 45, selects the 0° row.
                var index = rotations.indexOf(cameraSettings.rotation)
                if (index == -1) {
                    index = 0
                }

                builder.setSingleChoiceItems(items.toTypedArray(), index, ClickAction(
                        this, rotations))
                DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
            }
            R.id.menuRifletti -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.rifletti)
                val items = arrayOf(getString(R.string.orizzontale), getString(R.string.verticale))
                // The same array is passed both to the item listener and to the OK listener.
                val checked = booleanArrayOf(cameraSettings.flipHorizontal, cameraSettings.flipVertical)
                builder.setMultiChoiceItems(items, checked, CheckedItemListener(checked, 1))
                builder.setPositiveButton(android.R.string.ok, ClickAction(this,
                        checked))
                DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
            }
            R.id.riconfigura -> {
                // Detaching the capture callback ends the frame loop before reconfiguration
                // starts, so no frame result arrives while setup is running.
                captureTask?.callback = null
                checkPackagesAndInstall(true)
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onRefresh() {
        // The swipe spinner is cleared at once and does not track detection.
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        detectDevices()
    }

    override fun onPause() {
        super.onPause()
        // Settings are saved on every pause, so changes made in the dialogs survive the activity
        // being closed.
        cameraSettings.save()
        // Drops the last frame the activity holds.
        bitmap = null
        // Detaching here stops the frame loop while paused; onResume restarts it through device
        // detection if the camera was streaming.
        captureTask?.callback = null
        if (detectionTask?.status == AsyncTask.Status.RUNNING) {
            detectionTask?.listener = null
            detectionPaused = true
        }
        resetView()
    }

    override fun onResume() {
        super.onResume()
        // Detection is repeated only if the camera was streaming or the pause cut a detection
        // short, which also restarts the frame loop.
        if (cameraLocked || detectionPaused) {
            detectionPaused = false
            detectDevices()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Request code 1 carries the file chosen for saving capturedBitmap, which is written as
        // JPEG at quality 80. A null capturedBitmap is reported as a failed save.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val uri = intent.data
                if (uri != null) {
                    var outputStream: OutputStream? = null
                    try {
                        val image = capturedBitmap!!
                        outputStream = contentResolver.openOutputStream(uri)
                        image.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
                        outputStream?.flush()
                        val toast = ToastFactory.makeText(this, getString(R.string.file_salvato_con_successo), Toast.LENGTH_LONG)
                        ToastUtils.getStyledToast(toast)
                        toast.show()
                    } catch (e: Exception) {
                        val toast = ToastFactory.makeText(this, getString(R.string.file_non_salvato), Toast.LENGTH_LONG)
                        ToastUtils.getStyledToast(toast)
                        toast.show()
                        e.printStackTrace()
                    } finally {
                        try {
                            outputStream?.close()
                        } catch (ignore: Exception) { }
                    }
                }
            }

            // Cleared whatever the outcome, including a cancelled picker, so a later save can't
            // write an old image.
            capturedBitmap = null
        }
    }

    override fun releaseResources() {
        // Each listener or callback is cleared before cancel, so a task that finishes afterwards
        // can't call back into the activity.
        detectionTask?.listener = null
        detectionTask?.cancel(true)
        detectionTask = null

        installTask?.listener = null
        installTask?.cancel(true)
        installTask = null

        captureTask?.callback = null
        captureTask?.cancel(true)
        captureTask = null

        previewTask?.callback = null
        previewTask?.cancel(true)
        previewTask = null
    }

    /**
     * Called by the capture task with either a frame or an error.
     */
    override fun onResult(bitmap: Bitmap?, e: MessageBase?) {
        this.bitmap = bitmap
        cameraLocked = bitmap != null

        if (bitmap != null) {
            showCapture(bitmap)
            // A successful frame starts the next capture at once, so the live view runs as a chain
            // of single captures.
            if (cameraLocked) {
                startCapture()
            }
        } else {
            // A failure after setup ends the attempt. With several devices the user is asked to
            // pick another, otherwise the error is shown, and in both cases waiting ends.
            if (setupInProgress) {
                if (devices.size > 1) {
                    if (!destroyed) {
                        showDeviceDialog(true)
                    }
                } else {
                    if (e != null && !destroyed) {
                        showError(e)
                    }
                }

                hideWaitAndReset()
            } else {
                // A failure before any setup starts the install path with reconfigure false.
                checkPackagesAndInstall(false)
            }
        }
    }

    override fun onCancel() {}

    /**
     * Chiede il permesso di installare i pacchetti necessari e avvia la configurazione.
     *
     * @param reconfigure True se si vuole riconfigurare il pacchetto, false altrimenti.
     */
    fun checkPackagesAndInstall(reconfigure: Boolean) {
        // Set first, so that if capture still fails after installing, onResult reports the error
        // instead of installing again.
        setupInProgress = true
        // Pull-to-refresh is turned off so that detection can't be started again while setup runs.
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = false

        val packages = listOf("fswebcam")
        val installPermissionDialog = InstallPermissionDialog(this, "permessi_pacchetti_camera_usb", packages)
        // Refusing permission finishes the activity. Accepting starts the install task, whose
        // result comes back in onCaptureResult.
        installPermissionDialog.requestPermission { accepted ->
            if (accepted) {
                val task = WebcamCaptureTask(this, SSHManager.getInstance(dispositivo), reconfigure, this)
                task.execute()
                installTask = task
            } else {
                ToastUtils.makeToast(this,
                        R.string.permessi_installazione_pacchetti_non_concessi,
                        Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    fun detectDevices() {
        val task = VideoDeviceListTask(this, SSHManager.getInstance(dispositivo), this)
        task.execute()
        detectionTask = task
    }

    override fun onDevicesListed(deviceList: List<String>, e: MessageBase?) {
        // Stored before handleResult, which chooses the camera from this list.
        this.devices = deviceList
        handleResult(e)
    }

    override fun onCaptureResult(e: MessageBase?) {
        handleResult(e)
    }

    /**
     * Handles the end of both detection and install. For example, a stored /dev/video1 with a
     * listing of [/dev/video0] switches to /dev/video0. An empty listing sets the device to null
     * and starts nothing, with no error shown.
     */
    fun handleResult(e: MessageBase?) {
        if (e == null) {
            val device = cameraSettings.cameraDevice

            if (device == null || !devices.contains(device)) {
                val firstDevice = devices.firstOrNull()
                cameraSettings.cameraDevice = firstDevice
            }

            if (cameraSettings.cameraDevice != null) {
                findViewById<SwipeRefreshLayout>(R.id.swipe_container).isEnabled = false
                setWaitVisible(true)
                showWaitMessage(getString(R.string.lettura))

                // In landscape the system UI is hidden as soon as streaming starts.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideSystemUi()
                }

                showInterstitialAd()
                startCapture()
            }
        } else {
            showError(e)
            hideWaitAndReset()
        }
    }

    /**
     * Avvia la lettura dell'immagine.
     */
    fun startCapture() {
        // The argument string "-" is passed to the command builder together with the current
        // settings.
        val args = "-"
        val command = buildFswebcamCommand(cameraSettings, args)

        // The old task's callback is cleared first, so two capture loops never deliver frames at
        // the same time.
        captureTask?.callback = null
        val task = GpioTask(this, SSHManager.getInstance(dispositivo), command, this)
        task.execute()
        captureTask = task
    }

    override fun onPrepare() {
        setWaitVisible(true)
    }

    override fun onProgress(s: String) {
        // Progress text from the install task is shown in the wait view.
        findViewById<WaitView>(R.id.wait_view).message = s
    }

    fun showDeviceDialog(otherDevice: Boolean) {
        // With no devices, a NoUsbCameraFailure is shown instead of an empty list.
        if (devices.isEmpty()) {
            showError(NoUsbCameraFailure())
            return
        }

        val builder = AlertDialog.Builder(this)
        // otherDevice is true when capture failed on the chosen device, and then a warning title
        // and message ask the user to pick another.
        val title = if (otherDevice) R.string.attenzione else R.string.camera_usb_dispositivo
        builder.setTitle(title)

        val adapter = ArrayAdapter(
                this, R.layout.my_simple_list_item_single_choice, devices)
        val layout = layoutInflater.inflate(R.layout.dialog_message_and_list, null)
        val messageTextView: TextView = layout.findViewById(R.id.message_textview)
        if (otherDevice) {
            messageTextView.setText(R.string.scegli_altro_dispositivo)
        } else {
            messageTextView.visibility = View.GONE
        }

        val listview: ListView = layout.findViewById(R.id.listview)
        listview.adapter = adapter
        listview.choiceMode = ListView.CHOICE_MODE_SINGLE
        val device = cameraSettings.cameraDevice
        // The index of the current device marks which row is checked.
        val selectedIndex = devices.indexOf(device)
        listview.setItemChecked(selectedIndex, true)

        builder.setView(layout)
        // DialogClickListener2 receives the device list and the list view, so it can read which
        // row is checked when OK is pressed.
        builder.setPositiveButton(android.R.string.ok, DialogClickListener2(this,
                devices, listview))
        DialogUtils.showWithNegativeButton(builder, android.R.string.cancel, null)
    }

    companion object {

        const val defaultState = 0
    }
}
