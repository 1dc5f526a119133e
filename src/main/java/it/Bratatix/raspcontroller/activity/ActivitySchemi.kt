/*
 * Displays a schema image in a zoomable PhotoView, with an optional description below it, and is
 * started through launch with the data of a SchemaType. launch passes the title string, the image
 * resource and the description resource as intent extras, and onCreate reads them back. Each
 * onStart replaces the native ad manager with a new one, and onDestroy releases the last one.
 */
package it.Bratatix.raspcontroller.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import ads.NativeAdManager
import com.github.chrisbanes.photoview.PhotoView
import it.ettoregallina.raspcontroller.huawei.R
import app.menu.SchemaType

class ActivitySchemi : BaseActivity() {

    private var nativeAds: NativeAdManager? = null

    companion object {

        /**
         * The title is resolved to a string here, while the image and the description stay
         * resource ids; a description id of 0 hides the description.
         */
        fun launch(
            context: Context,
            datiSchema: SchemaType
        ) {
            val intent = Intent(context, ActivitySchemi::class.java)
            intent.run {
                putExtra("titolo", context.getString(datiSchema.titleRes))
                putExtra("drawable_schema", datiSchema.schemaRes)
                putExtra("descrizione", datiSchema.extraTitleRes)
            }
            context.startActivity(intent)
        }
    }

    /* Override methods */

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schemi)
        setActivityTitle(intent.getStringExtra("titolo"))

        findViewById<PhotoView>(R.id.schemaImageView)
            .setImageResource(intent.getIntExtra("drawable_schema", 0))
        val descrizioneTextView = findViewById<TextView>(R.id.descrizioneTextView)
        val descrizioneId = intent.getIntExtra("descrizione", 0)
        // 0 is both the default when the extra is absent and the value meaning no description, so
        // in that case the text view is removed from the layout.
        if (descrizioneId != 0) {
            descrizioneTextView.setText(descrizioneId)
        } else {
            descrizioneTextView.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        // Adds the stampa menu; returning true keeps the menu shown.
        inflater.inflate(R.menu.stampa, menu)
        return true
    }

    override fun onDestroy() {
        nativeAds?.destroy()
        super.onDestroy()
    }

    public override fun onStart() {
        super.onStart()

        // onStart runs on every return to the foreground, so the previous manager is destroyed
        // before a new one loads and shows, leaving one live manager; when isFeatureEnabled
        // returns true, no manager is created.
        if (!isFeatureEnabled()) {
            nativeAds?.destroy()
            val adManager = NativeAdManager(this)
            adManager.loadAndShow(
                this,
                "ca-app-pub-0000000000000000/3333333333",
                "ca-app-pub-0000000000000000/4444444444",
                "AD_SLOT_ID_PLACEHOLDER_2"
            )
            nativeAds = adManager
        }
    }

}
