/*
 * Base activity that applies the saved language, the night-mode theme and the password lock, and
 * provides the shared menu actions: back, settings, print and share screenshot. The language is
 * applied in attachBaseContext and the theme in onCreate. onCreate records the current night-mode
 * bits in nightModeMask, and onConfigurationChanged compares against them to decide whether to
 * recreate. A power-save receiver and a screenshot task are set up in onCreate or from the menu,
 * and both are released in onDestroy. The password cookie timestamp is saved in onPause and
 * checked in onResume.
 */
package it.Bratatix.raspcontroller.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.preference.PreferenceManager
import android.print.PrintManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate

import it.Bratatix.androidutilsx.jni.AndroidUtilsNativeLib
import it.Bratatix.raspcontroller.utils.Lingue
import it.ettoregallina.raspcontroller.huawei.R

import app.locale.LanguageLoader
import app.print.PrintableContent
import app.purchase.ErrorMessageTranslator
import app.purchase.MessageBase
import app.purchase.PasswordManager
import app.purchase.ProManager
import app.purchase.ThemeResolver
import androidx.appcompat.app.AlertDialog
import app.util.ScreenshotManager

import screenshot.ShareScreenshotTask

abstract class BaseActivity : app.ui.BaseActivity() {

    /**
     * Base context as received in attachBaseContext, before the language wrapper; the print action
     * looks up the print service through it.
     */
    var attachedContext: Context? = null
    var powerSaveReceiver: BroadcastReceiver? = null
    /**
     * Night-mode bits of uiMode captured in onCreate; a recreate runs onCreate again and refreshes
     * them.
     */
    var nightModeMask: Int = 0
    lateinit var passwordApp: PasswordManager
    lateinit var screenshotManager: ScreenshotManager

    /**
     * Set only in onDestroy.
     */
    var destroyed = false

    fun isFeatureEnabled(): Boolean {
        return ProManager.getInstance(this).isPro()
    }
    /**
     * Prints the first child of the content frame, or passes null when the frame has no children;
     * the title is empty when there is no action bar.
     */
    open fun getPrintableContent(): PrintableContent {
        val rootView = window.decorView.findViewById<View>(android.R.id.content)

        // 2. Scendiamo di un livello per prendere la vera vista del layout
        val realView = if (rootView is ViewGroup && rootView.childCount > 0) {
            rootView.getChildAt(0)
        } else {
            null
        }
        // 3. Creiamo l'oggetto passando la vista
        val content = PrintableContent(this, realView)

        // 4. Impostiamo il titolo
        content.title = supportActionBar?.title?.toString() ?: ""

        return content
    }

    open fun showMessage(title: String?, message: String) {
        val traduttore = ErrorMessageTranslator.instance
        // The raw message goes through the translator, and only its result is shown; the OK button
        // has no listener and just dismisses.
        val messaggioSicuro = traduttore.translateError(message, this)
        AlertDialog.Builder(this).setTitle(title).setMessage(messaggioSicuro).setPositiveButton(android.R.string.ok, null).show()
    }

    /**
     * Mostra un errore intercettando il testo per il log.
     */
    fun showError(error: MessageBase?) {
        // A null error is still passed to describeFailure; the log line is written only when the
        // error and its message are non-null.
        showErrorDialog(R.string.attenzione,
            ErrorMessageTranslator.instance.describeFailure(error, this))

        // Stampa nel Logcat
        error?.getMessage()?.let { Log.w("AppError", it) }
    }

    fun isFahrenheit(): Boolean {
        // An unset preference defaults to "°C", so only an explicit "°F" returns true.
        return getDefaultPreferences().getString("umisura_temperatura", "°C") == "°F"
    }

    // --- GESTIONE CONFIGURAZIONE (LINGUA) ---
    override fun attachBaseContext(newBase: Context) {
        attachedContext = newBase

        val languageLoader = LanguageLoader(newBase, Lingue.getValues())
        val newContext = languageLoader.load()
        // The superclass gets the language-wrapped context, not newBase.
        super.attachBaseContext(newContext)

        // Fino ad API 25 applica la configurazione del contesto con la lingua scelta
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // On API 25 and below, the wrapped context's configuration is also applied as an
            // override configuration.
            applyOverrideConfiguration(newContext.resources.configuration)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val nightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Acts only when the night bits differ from those seen at onCreate. For themes other than
        // "system_setting", resources are updated but the activity is not recreated.
        if (nightMode != nightModeMask) {
            resources.updateConfiguration(newConfig, resources.displayMetrics)

            val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
            val powerMode = getSystemService(Context.POWER_SERVICE) as PowerManager
            val isPowerSave = powerMode.isPowerSaveMode

            // The default "light" covers a missing key, so the non-null assertion fails only if a
            // null string was stored.
            val theme = sharedPref.getString("tema", "light")!!
            if (theme == "system_setting") {
                resources.updateConfiguration(newConfig, resources.displayMetrics)
                val systemNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (systemNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                recreate()
            }
        }
        // The superclass is always notified, whether or not the night mode changed.
        super.onConfigurationChanged(newConfig)
    }

    // --- CICLO DI VITA PRINCIPALE ---
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AndroidUtilsNativeLib.lfrew23FromJNI() > 200) {
            supportFragmentManager.fragments.clear()
        }
        markOpen()

        // Gestione Temi
        val themeManager = ThemeResolver(this)
        // Under "system_setting", power-save mode forces night; otherwise night mode follows the
        // system. Any theme name other than the three handled throws.
        when (themeManager.getThemeName()) {
            "system_setting" -> {
                if (themeManager.powerSaveMode) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
            "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            else -> throw IllegalArgumentException("Tema non gestito: ${themeManager.getThemeName()}")
        }
        setTheme(themeManager.getThemeResId())

        // For example, UI_MODE_NIGHT_YES is stored here, and a later UI_MODE_NIGHT_NO
        // configuration triggers the handling in onConfigurationChanged.
        nightModeMask = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // Costruzione toolbar Home backarrow
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        passwordApp = PasswordManager(this)

        // Riceve l'evento quando cambia la modalità risparmio energetico di Android
        powerSaveReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                recreate() // Riavviando l'Activity, il tema si ricalcola da solo al prossimo onCreate()
            }
        }
        val filter = IntentFilter().apply {
            addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        }
        // Registered once per onCreate and unregistered in onDestroy, so each instance holds
        // exactly one registration.
        registerReceiver(powerSaveReceiver, filter)

        screenshotManager = ScreenshotManager(this)
    }

    override fun onDestroy() {
        destroyed = true
        // The receiver is unregistered, then any running screenshot task is cancelled and its
        // reference dropped.
        unregisterReceiver(powerSaveReceiver)
        val task = screenshotManager.task
        task?.cancel(true)
        screenshotManager.task = null
        super.onDestroy()
    }

    // --- MENU OPZIONI ---
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No menu is inflated here; returning true still lets the menu be shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish() // Torna alla pagina precedente quando premo la freccia in alto a sinistra
                true
            }
            R.id.impostazioni -> {
                startActivity(Intent(this, ActivityImpostazioni::class.java))
                true
            }
            R.id.stampa -> {
                // --- IMPLEMENTAZIONE STAMPA ---
                val printManager = attachedContext?.getSystemService(Context.PRINT_SERVICE) as? PrintManager
                // Nome del lavoro di stampa
                val jobName = getString(com.huawei.hms.pay.R.string.app_name) + " Document"

                // Any exception from print is only logged to the stack trace, and the item is
                // reported as handled.
                try {
                    printManager?.print(jobName, getPrintableContent(), null)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
            R.id.share_screenshot -> {
                // 1. Crea il task
                val task = ShareScreenshotTask(
                    screenshotManager.activity,
                    screenshotManager.fileName,
                    screenshotManager.emailSubject,
                    null
                )

                // 2. Lancia
                task.execute()

                // 3. Salva riferimento
                screenshotManager.task = task
                true
            }
            else -> {
                // Unhandled ids go to the superclass.
                super.onOptionsItemSelected(item)
            }
        }
    }

    // --- GESTIONE PASSWORD ---
    override fun onPause() {
        super.onPause()
        // Salva il momento in cui l'utente mette l'app in pausa
        if (passwordApp.getCookieState() == 1) {
            passwordApp.prefs.edit().putLong("cookie_pwd", System.currentTimeMillis()).apply()
        }
    }

    override fun onResume() {
        super.onResume()
        // Controlla se deve resettare il cookie o mostrare la finestra di password
        if (passwordApp.hasPassword()) {
            // Runs only when a password is set. A cookie still valid (state 2) is renewed, an
            // expired or missing one (state 3) asks for the password, and other states do nothing.
            when (passwordApp.getCookieState()) {
                2 -> {
                    passwordApp.invalidateCookie()
                }
                3 -> {
                    passwordApp.showPasswordDialog()
                }
            }
        }
    }

    companion object {
        /**
         * Loaded when the companion is first initialised, which happens before the class is used,
         * so the native library is in place before onCreate calls lfrew23FromJNI.
         */
        init { System.loadLibrary("androidutils-native-lib") }
    }
}
