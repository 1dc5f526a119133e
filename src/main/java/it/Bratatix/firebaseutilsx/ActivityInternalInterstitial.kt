/*
 * Reads InternalInterstitialData from the intent, builds the whole layout in code and schedules
 * the countdown ticks on the main looper; the install button opens the store listing through
 * DeviceStore and the close button finishes the activity. Without valid data the activity finishes
 * at once.
 */
package it.Bratatix.firebaseutilsx

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ads2.InternalInterstitialData
import app.clicks.DeviceStore
import app.dispatch.UiRunnable
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Interstitial interno a tutto schermo: promuove un'app (extra [EXTRA_DATA]); il pulsante di
 * chiusura si abilita dopo un conto alla rovescia di [countdownSeconds] secondi.
 */
class ActivityInternalInterstitial : AppCompatActivity() {
    lateinit var closeButton: Button
    var countdownSeconds = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrong-typed extra makes as? give null, so the screen closes before any view
        // is built.
        val data = intent.getSerializableExtra(EXTRA_DATA) as? InternalInterstitialData ?: run { finish(); return }
        supportActionBar?.hide()

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        layout.addView(ImageView(this).apply { setImageResource(data.banner) })
        layout.addView(ImageView(this).apply { setImageResource(data.icon) })
        layout.addView(TextView(this).apply { setText(data.title); textSize = 22f; gravity = Gravity.CENTER })
        layout.addView(TextView(this).apply { setText(data.description); gravity = Gravity.CENTER })
        layout.addView(Button(this).apply {
            setText(R.string.internal_interstitial_install)
            setOnClickListener { DeviceStore(this@ActivityInternalInterstitial).openStoreListing(data.packageName) }
        })
        // The close button starts disabled and is kept in a public field; its finish() can only
        // run once something enables it.
        closeButton = Button(this).apply {
            isEnabled = false
            setOnClickListener { finish() }
        }
        layout.addView(closeButton)
        setContentView(layout)

        // Un aggiornamento al secondo: countdownSeconds volte il conto, poi il pulsante si abilita
        val handler = Handler(Looper.getMainLooper())
        // The range is inclusive, so with countdownSeconds 3 it posts four runnables, at 0, 1000,
        // 2000 and 3000 ms.
        for (i in 0..countdownSeconds) {
            handler.postDelayed(UiRunnable(this), i * 1000L)
        }
    }

    companion object {
        const val EXTRA_DATA = "internal_interstitial_data"
    }
}
