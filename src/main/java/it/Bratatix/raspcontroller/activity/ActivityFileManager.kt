/*
 * Shows a file browser for the Device passed in the intent. onCreate reads the device, labels the
 * device bar, sets up the shared interstitial manager and adds a FragmentFiles instance to the
 * content view. onStart then shows an interstitial unless isFeatureEnabled returns true.
 */
package it.Bratatix.raspcontroller.activity

import ads.InterstitialManager
import android.os.Bundle
import app.contextmenu.Device
import app.purchase.AppsList
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.ettoregallina.raspcontroller.huawei.R

class ActivityFileManager : BaseActivity() {
    lateinit var dispositivo: Device
    private lateinit var interstitialManager: InterstitialManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_manager)

        setActivityTitle(R.string.file_manager)

        // The safe cast yields null when the extra is missing or is not a Device. finish() then
        // ends the activity, and Android skips onStart, so the lateinit interstitialManager is
        // never read uninitialized.
        dispositivo = intent.getSerializableExtra("dispositivo") as? Device ?: run { finish(); return }
        supportActionBar?.elevation = 0f

        val barDispositivo: BarDispositivo = findViewById(R.id.bar_dispositivo)
        barDispositivo.nomeDispositivo = dispositivo.name

        interstitialManager = InterstitialManager.getInstance(this)
        // setTimeout takes seconds: 3 * 60 = 180 s, so the ad timeout is three minutes.
        interstitialManager.setTimeout(3 * 60L)

        val appsList = AppsList(this)
        // Both ad back-ends get the same AppsList instance. The safe calls skip whichever manager
        // is null.
        interstitialManager.adMobManager?.launcher = appsList
        interstitialManager.huaweiManager?.launcher = appsList

        val fragment = FragmentFiles()
        val args = Bundle()
        // The fragment gets the path key with an explicit null value rather than a path string.
        args.putString("KEY_BUNDLE_PATH", null)
        fragment.arguments = args

        supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            // The fragment tag is the current time in milliseconds, turned into a string.
            add(R.id.file_manager_content_view, fragment, System.currentTimeMillis().toString())
        }.commit()
    }

    override fun onStart() {
        super.onStart()

        if (!isFeatureEnabled()) {
            // onStart runs every time the screen becomes visible, so the ad request repeats on
            // each return to this activity.
            interstitialManager.showAd(this)
        }
    }
}
