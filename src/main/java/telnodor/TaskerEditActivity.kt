/*
 * Base activity for editing a plug-in setting that the host opens with an edit action. It reads
 * the existing bundle and blurb from the launching intent and lets the subclass restore its UI
 * from them. On save, it asks the subclass for a new bundle and blurb and returns them with
 * RESULT_OK only if something changed. Subclasses provide validation, bundle and blurb creation,
 * and state restore, while this class handles the menu, the action bar and the intent checks.
 */
package telnodor

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import checks.Assertions
import checks.BundleChecks
import it.ettoregallina.raspcontroller.huawei.R
import pluginutils.DialogUtils
import security.IntentScrubber

abstract class TaskerEditActivity : AppCompatActivity() {

    val blurb: String?
        get() = intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB")

    /**
     * Re-reads and re-validates on every access. A bundle that fails isBundleValid is treated as
     * if none had been passed.
     */
    val bundle: Bundle?
        get() {
            val extra = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")
            return if (extra?.let { isBundleValid(it) } == true) extra else null
        }

    /**
     * Only these two actions count as editing. Any other launch skips the checks, the saving and
     * the restoring.
     */
    fun isEditAction(intent: Intent): Boolean {
        val action = intent.action
        return "com.twofortyfouram.locale.intent.action.EDIT_CONDITION" == action ||
                "com.twofortyfouram.locale.intent.action.EDIT_SETTING" == action
    }

    abstract fun isBundleValid(bundle: Bundle): Boolean

    abstract fun createBundle(resultIntent: Intent): Bundle?
    abstract fun createBlurb(bundle: Bundle): String
    abstract fun restoreEditState(bundle: Bundle, blurb: String)

    /**
     * Cuts by character count to the limit taken from resources. For example, with a limit of 60,
     * a 75-character message keeps its first 60 characters.
     */
    fun truncateBlurb(message: String): String {
        val maxBlurbLength = resources.getInteger(R.integer.com_twofortyfouram_locale_sdk_client_maximum_blurb_length)
        return if (message.length > maxBlurbLength) {
            message.substring(0, maxBlurbLength)
        } else {
            message
        }
    }

    /**
     * Configura l'ActionBar per mostrare il nome dell'app chiamante, il subtitle e la freccia Home.
     *
     * @param subtitleResId risorsa stringa per il subtitle
     */
    fun setupActionBar(subtitleResId: Int) {
        // The title becomes the calling app's label. If the lookup throws NameNotFoundException,
        // the title is left unchanged.
        val appName: CharSequence? = try {
            packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(callingPackage ?: "", 0)
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }

        appName?.let { title = it }

        supportActionBar?.apply {
            setSubtitle(subtitleResId)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isEditAction(intent)) {
            // A true result from either scrub call ends onCreate early.
            if (IntentScrubber.scrub(intent)) {
                return
            }
            if (BundleChecks.scrub(bundle)) {
                return
            }
            // Letture senza uso dei valori
            intent
            bundle
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_telnodor_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Both options finish without calling setResult, so the host receives the default
            // canceled result.
            android.R.id.home, R.id.menu_discard_changes -> {
                finish()
                true
            }

            R.id.menu_save_changes -> {
                if (isEditAction(intent)) {
                    val resultIntent = Intent()
                    // If createBundle returns null, the activity finishes without setting a
                    // result.
                    createBundle(resultIntent)?.apply {
                        BundleChecks.scrub(this)
                        val blurb = createBlurb(this)

                        Assertions.assertNonEmptyField(blurb, "blurb")

                        // A result is set only when the bundle or the blurb differs from what was
                        // passed in. An unchanged save ends like a discard.
                        if (!DialogUtils.areBundlesEqual(this, bundle) || blurb != this@TaskerEditActivity.blurb) {
                            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", this)
                            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb)
                            setResult(Activity.RESULT_OK, resultIntent)
                        }
                    }
                }
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Restores only on the first creation, so state rebuilt after a configuration change is
        // not overwritten. Both the bundle and the blurb must be present.
        if (isEditAction(intent) && null == savedInstanceState && bundle != null && blurb != null) {
            restoreEditState(bundle!!, blurb!!)
        }
    }


}
