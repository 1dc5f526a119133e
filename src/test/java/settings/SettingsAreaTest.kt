/*
 * Exercises the settings screen and the screens around it end to end under Robolectric. Rows are
 * found by their visible text and clicked, then the dialogs, started intents, toasts and stored
 * preferences that follow are checked. texts and row walk the view tree to locate a preference row
 * by its label. clickRow and chooseInLatestDialog click that row and pick from the dialog it
 * opens, and settings builds the screen. Every step is followed by idle() so posted work runs
 * before the assertions. The tests share the default SharedPreferences and DeviceManager storage,
 * and the before and after hooks reset night mode and the default locale, so a language or theme
 * change does not carry into later tests.
 */
package settings

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import ads.InterstitialManager
import ads.NativeAdHolder
import ads.NativeAdManager
import app.contextmenu.Device
import app.contextmenu.DeviceManager
import app.purchase.PasswordManager
import app.purchase.ProManager
import app.purchase.ThemeResolver
import it.Bratatix.butils.SkuView
import it.Bratatix.debugutilsx.ActivityInfoDevice
import it.Bratatix.raspcontroller.activity.ActivityAbout
import it.Bratatix.raspcontroller.activity.ActivityBilling
import it.Bratatix.raspcontroller.activity.ActivityFaq
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni
import it.Bratatix.raspcontroller.activity.ActivityImpostazioniGpio
import it.Bratatix.raspcontroller.activity.ActivityMain
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import testing.idle

/** Settings, app password, backup, diagnostics, FAQ, about, billing and ads, through the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsAreaTest {
    /**
     * Read through a getter, so each use gets the running test's application; prefs below is that
     * application's default preferences file, the one the settings screen writes.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** The light theme's night mode, as BaseActivity sets it, so no extra recreation happens. */
    @Before
    fun lightNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    /**
     * The language test changes the default locale and a theme choice can change night mode. Both
     * are put back so the next test starts in English with the light mode.
     */
    @After
    fun restoreLocaleAndNightMode() {
        Locale.setDefault(Locale.ENGLISH)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * Collects the text of every visible TextView under view, depth first. Subclasses such as
     * buttons and edit fields count too. A view that is not VISIBLE hides its whole subtree, so
     * rows that are not shown never match.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The clickable row (a preference) holding [text]. */
    private fun row(root: View, text: String): View? {
        // A clickable group whose visible texts contain text is only a candidate. Its children are
        // searched first, so the innermost clickable group holding the label wins over the list or
        // screen around it. Non-clickable groups are just searched through.
        if (root is ViewGroup) {
            if (root.isClickable && texts(root).contains(text)) {
                (0 until root.childCount).forEach { i -> row(root.getChildAt(i), text)?.let { return it } }
                return root
            }
            (0 until root.childCount).forEach { i -> row(root.getChildAt(i), text)?.let { return it } }
        }
        // Returns null when no clickable group shows the label; the plan test relies on this to
        // prove that a row is hidden.
        return null
    }

    /**
     * Fails with the label in the message when the row is not shown, then clicks the row and
     * drains the looper.
     */
    private fun clickRow(activity: Activity, textRes: Int) {
        val view = row(activity.window.decorView, activity.getString(textRes))
        assertNotNull("row ${activity.getString(textRes)}", view)
        view!!.performClick()
        idle()
    }

    private fun chooseInLatestDialog(position: Int) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list: ListView = dialog.listView
        // The item view is built from the adapter rather than taken from the list, so the click
        // works even if the dialog's ListView has laid out no children.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    /**
     * The optional intent lets a test pass extras. The extra idle() runs work that was posted
     * during setup.
     */
    private fun settings(intent: Intent? = null): ActivityImpostazioni =
        Robolectric.buildActivity(ActivityImpostazioni::class.java, intent).setup().get().also { idle() }

    @Test
    fun settingsLanguageThemeUnitsChangelog() {
        val controller = Robolectric.buildActivity(ActivityImpostazioni::class.java).setup()
        idle()
        clickRow(controller.get(), R.string.lingua)
        // Looks up the language entry by its shown label "Italian" rather than by a fixed index,
        // so the test does not depend on where that entry sits in the list.
        val italian = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.let { a ->
            (0 until a.count).first { a.getItem(it).toString() == "Italian" }
        }
        chooseInLatestDialog(italian)
        // Choosing the language stores its code under the "language" key.
        assertEquals("it", prefs.getString("language", null))
        // The screen was recreated in the chosen locale, and so is any screen created now
        assertEquals("it", controller.get().resources.configuration.locales[0].language)
        val faqController = Robolectric.buildActivity(ActivityFaq::class.java).setup()
        assertEquals("it", faqController.get().resources.configuration.locales[0].language)
        // The second screen is torn down once its locale has been checked.
        faqController.pause().stop().destroy()

        clickRow(controller.get(), R.string.tema)
        // Position 0 of the theme dialog must store "light"; position 1 of the temperature unit
        // dialog must make isFahrenheit true.
        chooseInLatestDialog(0)
        assertEquals("light", prefs.getString("tema", null))
        clickRow(controller.get(), R.string.unita_misura_temperatura)
        chooseInLatestDialog(1)
        assertTrue(controller.get().isFahrenheit())
        // This row toggles on a single click with no dialog. The true fallback in getBoolean makes
        // the assertion fail if nothing was written.
        clickRow(controller.get(), R.string.changelog_avvio)
        assertFalse(prefs.getBoolean("changelog_all_avvio", true))

        // The dark choice gives the screens the dark style
        prefs.edit().putString("tema", "dark").commit()
        // A ThemeResolver built after the write must map "dark" to AppThemeDark.
        assertEquals(R.style.AppThemeDark, ThemeResolver(controller.get()).getThemeResId())
    }

    @Test
    fun gpioSettingsEntryOpensTheChosenDevice() {
        // Two devices are saved so the chooser holds more than one entry; the second is then
        // picked by name rather than by position.
        for (name in listOf("first", "second")) DeviceManager(app).saveDevice(Device(name, "127.0.0.1", 22, 10, "pi", "pw"))
        val activity = settings()
        clickRow(activity, R.string.impostazioni_gpio)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val pos = (0 until list.adapter.count).first { list.adapter.getItem(it) == "second" }
        // The choice must start ActivityImpostazioniGpio with the chosen name in the
        // nome_dispositivo extra.
        list.performItemClick(list.getChildAt(pos), pos, pos.toLong())
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityImpostazioniGpio::class.java.name, started.component!!.className)
        assertEquals("second", started.getStringExtra("nome_dispositivo"))
    }

    @Test
    fun currentPlanIsFreeAndProKeyEntryHidden() {
        val activity = settings()
        // Without a purchase, the screen must show the butils_piano_free label and no clickable
        // mostra_icona_prokey row, so row returns null.
        assertFalse(ProManager.getInstance(activity).isPro())
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.butils_piano_free)))
        assertNull(row(activity.window.decorView, activity.getString(R.string.mostra_icona_prokey)))
    }

    @Test
    fun appPasswordAskedAfterTimeoutNotBetweenScreens() {
        val controller = Robolectric.buildActivity(ActivityFaq::class.java).setup()
        val activity = controller.get()
        // savePassword returns true when both entries match and false for the mismatched pair "a"
        // and "b".
        assertTrue(activity.passwordApp.savePassword("secret", "secret"))
        assertFalse(activity.passwordApp.savePassword("a", "b"))
        // Moving to another of the app's screens: pause then resume at once
        controller.pause().resume()
        idle()
        // A quick pause and resume must not leave a prompt showing; takeIf ignores an older dialog
        // that is no longer shown.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        // Back after the timeout
        controller.pause()
        // Setting the stored COOKIE_PSW time 60 seconds in the past makes the next resume count as
        // later than the timeout, so the prompt is expected.
        prefs.edit().putLong(PasswordManager.COOKIE_PSW, System.currentTimeMillis() - 60_000).commit()
        controller.resume()
        idle()
        // Fills the latest dialog, which must be a showing prompt, with password and presses its
        // positive button.
        fun enter(password: String) {
            val ask = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(ask.isShowing)
            ask.findViewById<android.widget.EditText>(R.id.passwordEditText)!!.setText(password)
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // A wrong password shows a separate alert with password_non_valida. Closing it must bring
        // the prompt back as the latest dialog for enter to fill.
        enter("wrong")
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.password_non_valida), refused.findViewById<TextView>(android.R.id.message)!!.text)
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        enter("secret")
        // The right password closes the prompt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backupWrittenRestoredAndOtherPackageRefused() {
        // SETTINGS_TYPE is written next to the normal settings so the test can check that the
        // backup leaves that key out.
        prefs.edit().putString("tema", "light").putString("umisura_temperatura", "°F").putInt("SETTINGS_TYPE", 7954).commit()
        DeviceManager(app).saveDevice(Device("Pi A", "127.0.0.1", 1, 1, "root", "pw"))
        val activity = settings()
        val resolver = shadowOf(app.contentResolver)
        val out = ByteArrayOutputStream()
        val backupUri = Uri.parse("content://documents/backup.zip")
        // The content resolver shadow collects whatever the screen writes to backupUri into out.
        resolver.registerOutputStream(backupUri, out)
        // A result for request code 58 carrying backupUri is delivered directly, as a document
        // picker would return it, and the screen writes the zip there.
        shadowOf(activity).callOnActivityResult(58, Activity.RESULT_OK, Intent().setData(backupUri))
        // Lists every entry name and checks that the default preferences file inside the zip has
        // no SETTINGS_TYPE.
        val names = ZipInputStream(ByteArrayInputStream(out.toByteArray())).use { zip ->
            generateSequence { zip.nextEntry }.map { entry ->
                val text = zip.readBytes().toString(Charsets.UTF_8)
                if (entry.name.endsWith("_preferences.xml")) assertFalse(text.contains("SETTINGS_TYPE"))
                entry.name
            }.toList()
        }
        assertTrue(names.contains("manifest.json"))
        assertTrue(names.contains(app.packageName + "_preferences.xml"))

        // The settings and the device are changed after the backup, so the restore can be seen to
        // bring the old values back.
        prefs.edit().putString("tema", "dark").putString("umisura_temperatura", "°C").commit()
        DeviceManager(app).removeDevice("Pi A")
        val ownUri = Uri.parse("content://documents/own.zip")
        // A supplier returns a fresh stream on each open, so every read of own.zip starts from the
        // first byte.
        resolver.registerInputStreamSupplier(ownUri) { ByteArrayInputStream(out.toByteArray()) }
        shadowOf(activity).callOnActivityResult(59, Activity.RESULT_OK, Intent().setData(ownUri))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The restore is checked in the preferences file on disk rather than through the
        // preferences object.
        val saved = java.io.File(app.applicationInfo.dataDir, "shared_prefs/" + app.packageName + "_preferences.xml").readText()
        assertTrue(saved.contains(">light<"))
        val done = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.ripristino_effettuato_con_successo), done.findViewById<TextView>(android.R.id.message)!!.text)
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After the success message is accepted, the screen finishes, starts an intent for the
        // app's own package and kills the process.
        assertTrue(activity.isFinishing)
        assertEquals(app.packageName, shadowOf(activity).nextStartedActivity.`package`)
        // the process ends, and the next one reads the restored files
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        ShadowContextImpl.reset()
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        // The restored device list holds the one device that was saved before the backup, and the
        // restored °F unit makes isFahrenheit true.
        assertEquals(1, main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
        assertTrue(main.isFahrenheit())

        val other = ByteArrayOutputStream()
        // A zip whose manifest names another package must be refused with the
        // errore_ripristino_backup toast.
        ZipOutputStream(other).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write(JSONObject().put("Package", "com.example.other").toString().toByteArray())
            zip.closeEntry()
        }
        val otherUri = Uri.parse("content://documents/other.zip")
        resolver.registerInputStreamSupplier(otherUri) { ByteArrayInputStream(other.toByteArray()) }
        shadowOf(activity).callOnActivityResult(59, Activity.RESULT_OK, Intent().setData(otherUri))
        idle()
        assertEquals(activity.getString(R.string.errore_ripristino_backup), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun diagnosticsScreenSendsMail() {
        // With the kbisdi extra set to "1", the settings screen must start ActivityInfoDevice
        // right away.
        val activity = settings(Intent(app, ActivityImpostazioni::class.java).putExtra("kbisdi", "1"))
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityInfoDevice::class.java.name, started.component!!.className)
        val info = Robolectric.buildActivity(ActivityInfoDevice::class.java, started).setup().get()
        // The info text must include the build flavor line "Flavor: huawei".
        assertTrue((info.findViewById<TextView>(R.id.appInfoTextView)).text.contains("Flavor: huawei"))
        info.findViewById<View>(R.id.sendButton).performClick()
        val chooser = shadowOf(info).nextStartedActivity
        // The send button starts a chooser, and the mail intent inside its EXTRA_INTENT must have
        // type message/rfc822.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
    }

    @Test
    fun faqEntriesLinksAndContact() {
        val activity = Robolectric.buildActivity(ActivityFaq::class.java).setup().get()
        // The FAQ screen's first content child is the ListView itself.
        val list = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertTrue(list.adapter.count >= 4)
        // Finds the row whose question matches the string resource and returns its answer text.
        // The text must be Spanned so its spans can be read.
        fun answer(questionRes: Int): android.text.Spanned {
            val position = (0 until list.adapter.count).first {
                activity.faqManager.listaFaq[it].question == activity.getString(questionRes)
            }
            val row = list.adapter.getView(position, null, list)
            return row.findViewById<TextView>(R.id.rispostaTextView).text as android.text.Spanned
        }
        val guide = answer(R.string.faq_connessione_domanda)
        // The connection answer must hold exactly one URL link, and the contacts answer exactly
        // one clickable span.
        assertEquals(1, guide.getSpans(0, guide.length, android.text.style.URLSpan::class.java).size)
        val contact = answer(R.string.faq_contatti_domanda)
        contact.getSpans(0, contact.length, android.text.style.ClickableSpan::class.java).single().onClick(list)
        // The span may start the SENDTO intent directly or wrapped in a chooser, so both shapes
        // are accepted.
        val mail = shadowOf(activity).nextStartedActivity.let { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: it }
        assertEquals(Intent.ACTION_SENDTO, mail.action)
    }

    @Test
    fun aboutCreditsAndTranslations() {
        val controller = Robolectric.buildActivity(ActivityAbout::class.java).setup()
        val activity = controller.get()
        idle()
        assertNotNull(activity.findViewById<View>(R.id.votaButton))
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        // Tab 1 holds layout_librerie; clicking licenzaTextView in its first child must show a
        // dialog. Tab 2 must show the text "Italian".
        tabs.getTabAt(1)!!.select()
        idle()
        val license = activity.findViewById<ViewGroup>(R.id.layout_librerie).getChildAt(0).findViewById<View>(R.id.licenzaTextView)
        license.performClick()
        idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        tabs.getTabAt(2)!!.select()
        idle()
        assertTrue(texts(activity.window.decorView).contains("Italian"))
    }

    @Test
    fun aboutTabShownAgainAfterRecreate() {
        val controller = Robolectric.buildActivity(ActivityAbout::class.java).setup()
        fun tabs() = controller.get().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        tabs().getTabAt(1)!!.select()
        idle()
        // Tab 1 is selected before the screen is recreated; going back to tab 0 afterwards must
        // show votaButton again.
        controller.recreate()
        idle()
        tabs().getTabAt(0)!!.select()
        idle()
        assertNotNull(controller.get().findViewById<View>(R.id.votaButton))
    }

    @Test
    fun billingScreenListsThePlansAndEndsUnpaid() {
        val activity = Robolectric.buildActivity(ActivityBilling::class.java).setup().get()
        idle()
        // Of the three plan views, the visible ones must carry the names butils_mesi3,
        // butils_anno1 and butils_lifetime, in that order.
        val plans = listOf(R.id.sku_trimestrale_view, R.id.sku_annuale_view, R.id.sku_lifetime_view).map { activity.findViewById<SkuView>(it) }
        assertEquals(listOf(R.string.butils_mesi3, R.string.butils_anno1, R.string.butils_lifetime).map { activity.getString(it) },
            plans.filter { it.visibility == View.VISIBLE }.map { it.nomeSku })
        // Clicking the second plan must end in the butils_dispositivo_non_supporta_acquisti toast,
        // leaving the view enabled, the screen open and the user not pro.
        plans[1].performClick()
        idle()
        assertEquals(activity.getString(R.string.butils_dispositivo_non_supporta_acquisti), ShadowToast.getTextOfLatestToast())
        assertTrue(plans[1].isEnabled && !activity.isFinishing)
        assertFalse(ProManager.getInstance(activity).isPro())
    }

    @Test
    fun adsAskTheStandInAndShowNothing() {
        val activity = Robolectric.buildActivity(ActivityFaq::class.java).setup().get()
        var answered = false
        var holder: NativeAdHolder? = NativeAdHolder()
        // The native ad callback must run once the looper drains and hand back null, replacing the
        // non-null holder set before it; the interstitial must report that it showed nothing.
        NativeAdManager(activity).loadAdWithCallback(activity, "a", "b", "c") { answered = true; holder = it }
        idle()
        assertTrue(answered)
        assertNull(holder)
        assertFalse(InterstitialManager.getInstance(activity).showAd(activity))
    }

    @Test
    fun restoreSubscriptionFindsNothing() {
        val activity = settings()
        // Restoring a subscription must toast butils_impossibile_verificare_acquisti and leave the
        // user not pro.
        clickRow(activity, R.string.butils_ripristina_sottoscrizione)
        assertEquals(activity.getString(R.string.butils_impossibile_verificare_acquisti), ShadowToast.getTextOfLatestToast())
        assertFalse(ProManager.getInstance(activity).isPro())
    }

    @Test
    fun debugCommandLineOpensDiagnostics() {
        val activity = settings()
        clickRow(activity, R.string.command_line)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Entering "info" in the command line dialog must start ActivityInfoDevice.
        dialog.findViewById<android.widget.EditText>(R.id.commandEditText)!!.setText("info")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(ActivityInfoDevice::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun resetAppAfterConfirmation() {
        prefs.edit().putString("tema", "light").commit()
        val activity = settings()
        clickRow(activity, R.string.reset_app_titolo)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After confirmation the reset removes the stored "tema" key and finishes the screen.
        assertFalse(prefs.contains("tema"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun proKeyScreenOpensStorePage() {
        val activity = Robolectric.buildActivity(it.Bratatix.raspcontroller.activity.ActivityProKey::class.java).setup().get()
        // The prokey button must start an ACTION_VIEW intent.
        activity.findViewById<View>(R.id.prokey_button).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun appPasswordSetMismatchRefusedChangedThenRemoved() {
        val controller = Robolectric.buildActivity(ActivityImpostazioni::class.java).setup().also { idle() }
        fun screen() = controller.get() // saving a password recreates the screen
        fun setPassword(first: String, second: String) {
            clickRow(screen(), R.string.inserisci_password)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<android.widget.EditText>(R.id.passwordEditText)!!.setText(first)
            dialog.findViewById<android.widget.EditText>(R.id.confermaPasswordEditText)!!.setText(second)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // Mismatched entries must save nothing; matching entries then set the password.
        setPassword("one", "two")
        assertFalse(screen().passwordApp.hasPassword())
        setPassword("secret", "secret")
        assertTrue(screen().passwordApp.hasPassword())

        // Changing the password takes the old one and a matching new pair, after which
        // checkPassword must accept "changed".
        clickRow(screen(), R.string.modifica_password)
        val change = ShadowDialog.getLatestDialog() as AlertDialog
        change.findViewById<android.widget.EditText>(R.id.vecchiaPasswordEditText)!!.setText("secret")
        change.findViewById<android.widget.EditText>(R.id.nuovaPasswordEditText)!!.setText("changed")
        change.findViewById<android.widget.EditText>(R.id.confermaPasswordEditText)!!.setText("changed")
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen().passwordApp.checkPassword("changed"))

        // Removing the password asks for the current one and then clears it.
        clickRow(screen(), R.string.rimuovi_password)
        val remove = ShadowDialog.getLatestDialog() as AlertDialog
        remove.findViewById<android.widget.EditText>(R.id.passwordEditText)!!.setText("changed")
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(screen().passwordApp.hasPassword())
    }
}
