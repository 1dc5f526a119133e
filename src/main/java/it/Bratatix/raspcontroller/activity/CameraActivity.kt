/*
 * Base activity for screens that show frames captured from a remote device. It reads the target
 * Device from the launching intent, keeps the screen on, and gives subclasses helpers to move the
 * view between three states: waiting (setWaitVisible and showWaitMessage), showing a capture
 * (showCapture) and the empty state (resetView). Interstitial ads are requested by
 * showInterstitialAd, and the ad is shown at most once per request, on a later showCapture.
 * Subclasses supply releaseResources, which onDestroy runs before the bitmap and the ad manager
 * are dropped.
 */
package it.Bratatix.raspcontroller.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.contextmenu.Device
import app.listeners.SystemUiVisibilityListener
import app.terminal.ToastUtils
import app.util.ColorUtils
import ads.NativeAdManager
import com.github.chrisbanes.photoview.PhotoView
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.EmptyView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Activity generale per la gestione della cattura da diverse sorgenti
 */
abstract class CameraActivity : BaseActivity() {


    var cameraLocked: Boolean = false

    /**
     * Set in onCreate from the launching intent, so it must not be read before onCreate has run.
     */
    lateinit var dispositivo: Device

    /**
     * Cleared in onDestroy. The parameter of showCapture has the same name and hides this field,
     * so showCapture never writes it.
     */
    var bitmap: Bitmap? = null

    private var interstitialAds: NativeAdManager? = null
    /**
     * Becomes true once showLoadedAd reports that an ad was shown. showInterstitialAd sets it back
     * to false, so each request allows at most one display.
     */
    private var adShown: Boolean = false

    /**
     * Called first in onDestroy, while the views and the ad manager still exist.
     */
    abstract fun releaseResources()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActivityTitle(R.string.camera)
        setContentView(R.layout.activity_camera)
        // The intent must carry a Device under the key "dispositivo". A missing or different extra
        // makes this cast throw and stops onCreate.
        dispositivo = intent.getSerializableExtra("dispositivo") as Device
        interstitialAds = NativeAdManager(this)
        // Mantieni schermo acceso
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Swipe to refresh
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeColors(
                ColorUtils.resolveColor(this, R.attr.colorAccent)
        )

        supportActionBar?.elevation = 0f
        // The device bar shows the name of the device being captured. Its spinner is started by
        // showCapture and stopped by resetView.
        findViewById<BarDispositivo>(R.id.bar_dispositivo).nomeDispositivo = dispositivo.name

        // listener cambiamento visibilità UI
        val decorView = window.decorView
        // The listener gets this activity, so it can react when the system bars are shown or
        // hidden again.
        decorView.setOnSystemUiVisibilityChangeListener(
            SystemUiVisibilityListener(
                this
            )
        )

    }

    override fun onDestroy() {
        // Subclass cleanup runs before the shared bitmap and ad manager are released, so it can
        // still use them.
        releaseResources()
        bitmap = null
        interstitialAds?.destroy()
        super.onDestroy()
    }

    /**
     * Android calls this only for configuration changes the activity is declared to handle.
     * Landscape hides the status and navigation bars, and portrait clears every flag to show them
     * again. Any other orientation value leaves the bars as they are.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> hideSystemUi()
            Configuration.ORIENTATION_PORTRAIT -> window.decorView.systemUiVisibility = 0
        }
    }

    /**
     * Hides both the navigation bar and the status bar in one call. resetView and portrait
     * orientation undo this by setting the visibility back to 0.
     */
    fun hideSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    fun showInterstitialAd() {
        // Reset before the new request, so the next showCapture may show the newly loaded ad.
        adShown = false
        // An ad is requested only when isFeatureEnabled() returns false. Otherwise showLoadedAd
        // has nothing new to show.
        if (!isFeatureEnabled()) {
            interstitialAds?.requestAd(this,
                    "ADMOB_AD_UNIT_ID",
                    "ADMOB_AD_UNIT_ID_ALT",
                    "HUAWEI_AD_ID")
        }
    }

    /**
     * Asks the system document picker to create a JPEG file, with a suggested name built from the
     * current time. The chosen location comes back through the activity result with request code
     * 1.
     */
    fun openSaveDocument() {
        Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/jpeg")
                .run {
                    // Gives names of the form "Capture yyyy-MM-dd_HH-mm-ss.jpg". Locale.ENGLISH
                    // keeps the digits ASCII whatever the device locale is.
                    val fileName = String.format(Locale.ENGLISH,
                            "Capture %s.jpg", timeStamp)
                    putExtra(Intent.EXTRA_TITLE, fileName)

                    try {
                        startActivityForResult(this, 1)
                    } catch (e: ActivityNotFoundException) {
                        // No app handles ACTION_CREATE_DOCUMENT, so the user gets a long toast and
                        // no file is created.
                        val text = "File management activity not found"
                        ToastUtils.makeTextToast(this@CameraActivity, text, Toast.LENGTH_LONG).show()
                    }
                }
    }

    /**
     * Read again on every access, so each save gets the time of the click. Hyphens and an
     * underscore are used instead of colons or spaces.
     */
    private val timeStamp: String
        get() {
            val calendar = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH)
            return sdf.format(calendar.time)
        }

    fun hideWaitAndReset() {
        setWaitVisible(false)
        resetView()
    }

    /**
     * Returns the screen to its idle state. It hides the wait overlay, re-enables pull-to-refresh,
     * stops the device bar spinner, blanks the image, clears the time label and restores the
     * system bars.
     */
    fun resetView() {
        setWaitVisible(false)
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).apply {
            isEnabled = true
        }
        findViewById<BarDispositivo>(R.id.bar_dispositivo).stopSpinner()
        findViewById<PhotoView>(R.id.camera_view).apply {
            setImageResource(android.R.color.transparent)
        }
        findViewById<TextView>(R.id.time_textview).text = null
        window.decorView.systemUiVisibility = 0
    }

    /**
     * Only sets the text. Whether the overlay is visible is decided separately by setWaitVisible.
     */
    fun showWaitMessage(message: String) {
        findViewById<WaitView>(R.id.wait_view).message = message
    }

    /**
     * Shows a newly received frame while keeping the user's zoom and pan. It also stamps the
     * current date and time under the image. A null bitmap clears the image, and in that case the
     * old zoom is not reapplied.
     */
    fun showCapture(bitmap: Bitmap?) {
        // Barra sopra per mostrare animazione aggiornamento
        findViewById<BarDispositivo>(R.id.bar_dispositivo).startSpinner()

        val swipeContainer = findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // Pull-to-refresh stays off while captures are showing. It is turned back on only in
        // resetView.
        swipeContainer.isEnabled = false

        setWaitVisible(false)
        // Swaps the empty view for the camera layout. The error text is set in advance, so the
        // empty view already reads correctly if it is shown again later.
        findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.camera_layout).visibility = View.VISIBLE
        findViewById<EmptyView>(R.id.empty_view).text =
                getString(R.string.impossibile_completare_operazione)

        // Salva la matrice trasformazione attuale in matrix
        // per mantenere stato dello zoom
        val matrix = Matrix()
        // The zoom and pan matrix is copied before the new image is set, because setting an image
        // resets the PhotoView's zoom.
        findViewById<PhotoView>(R.id.camera_view).getSuppMatrix(matrix)

        findViewById<PhotoView>(R.id.camera_view).setImageBitmap(bitmap)
        findViewById<PhotoView>(R.id.camera_view).apply {
            // A null bitmap leaves no drawable, so the saved matrix is applied only when there is
            // an image to transform.
            if (drawable != null) {
                // Setta la nuova matrice trasformazione
                // senza avviare l'animazione
                setSuppMatrix(matrix)
            }
        }

        val timeTextView = findViewById<TextView>(R.id.time_textview)
        val calendar = Calendar.getInstance()
        val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        val timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault())
        // The date and the time use the device locale and default time zone. They are joined with
        // a newline, giving the date on the first line and the time on the second.
        timeFormat.timeZone = calendar.timeZone
        timeTextView.text = String.format("%s\n%s",
                dateFormat.format(calendar.time),
                timeFormat.format(calendar.time))

        // Stops trying once an ad has been shown. Until then, every capture asks the manager
        // again, and an ad that has not finished loading yields false.
        if (!adShown) {
            adShown = interstitialAds?.showLoadedAd() ?: false
        }
    }

    fun setWaitVisible(visible: Boolean) {
        findViewById<WaitView>(R.id.wait_view).visibility =
            if (visible) View.VISIBLE else View.GONE
        // Makes the options menu rebuild, so its items can reflect whether the wait overlay is
        // showing.
        invalidateOptionsMenu()
    }

    companion object {
    }
}
