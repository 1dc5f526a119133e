/*
 * Builds the settings screen in code and handles the results of the activities and document
 * pickers it starts. onCreate checks whether any package from ProKeyUtils is installed and picks
 * icon colours from the theme. It then assembles five preference categories whose entries pass
 * clicks to listener objects, and it keeps the preferences that onActivityResult and onResume
 * later rewrite. onResume refreshes the plan summary for each build flavor and shows or hides the
 * ad-consent and restore entries. onActivityResult handles the pro-key icon state and the restart
 * prompts. It also reads a backup zip, offering a restore only when its manifest.json matches this
 * package, and writes a settings backup to a chosen document.
 */
package it.Bratatix.raspcontroller.activity

import app.ads2.ConsentFormHelper as AdmobConsentManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.util.PackageUtils as BackupHelper
import app.util.ClickAction as RestoreBackupListener
import app.util.BackupUtils as SettingsBackup
import app.billing.plans.LambdaPlanCallback as PlanCallback
import app.billing.plans.ShowErrorToast as PurchaserInfoErrorListener
import app.billing.plans.PlanStatusCallback as PurchaserInfoSuccessListener
import com.google.ads.consent.ConsentInformation
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getPurchaserInfoWith
import app.contextmenu.DeviceManager
import app.clicks.DispatchClickListener as GpioSettingsClickListener
import app.ads.AdConsentManager as HuaweiAdsConsent
import app.ads.ProductNameExtractor as PurchaseFormatter
import it.Bratatix.debugutilsx.ActivityInfoDevice
import it.Bratatix.raspcontroller.utils.Lingue
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.text.DateFormat
import java.util.Collections
import java.util.LinkedHashSet
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import language.LanguageAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import preferences.ListPreference
import preferences.PreferenceCategory
import preferences.PreferenceScreen
import preferences.SimplePreference
import preferences.SwitchPreference
import app.listeners.DialogClickListener as CommandLineClickListener
import app.listeners.ResetAppListener as RestartDialogClickListener
import app.listeners.DebugPreferenceCallback as SettingsChangeListener
import app.listeners.SettingsClickListener
import app.purchase.PurchaseChecker as BundleDatiApplicazioneGenerator
import app.purchase.PackageNameProvider as ProKeyUtils
import app.purchase.ThemeResolver as ThemeManager

/**
 * Every lateinit field below is assigned in onCreate, so onActivityResult, onResume and onDestroy
 * assume onCreate has already run.
 */
class ActivityImpostazioni : BaseActivity() {

    /**
     * Supplies the package names checked for an installed pro key and launches their activities.
     * Its context's PackageManager is also reused for the installation check.
     */
    lateinit var proKeyUtils: ProKeyUtils
    lateinit var backupHelper: BackupHelper
    lateinit var admobConsentManager: AdmobConsentManager
    lateinit var huaweiAdsConsent: HuaweiAdsConsent
    /**
     * Its checkPurchases callback drives the ActivityInfoDevice launch in onCreate, and onDestroy
     * sets its busy flag.
     */
    lateinit var bundleDatiApplicazioneGenerator: BundleDatiApplicazioneGenerator

    // Preferenze
    lateinit var preferenceProKey: SimplePreference
    /**
     * Hidden in onResume when the feature is enabled or when the consent check for the current
     * flavor says not to show it.
     */
    lateinit var preferenceAdConsent: SimplePreference
    /**
     * Its summary is reset to a loading text on every onResume and then replaced by the free-plan
     * text, the pro-key text or a product list.
     */
    lateinit var preferencePianoCorrente: SimplePreference
    /**
     * Enabled only while isFeatureEnabled() is false. This is recomputed on every onResume.
     */
    lateinit var preferenceRipristinoSottoscrizione: SimplePreference

    //Booleani
    var isKeyInstalled = false

    //Attributi vari
    var iconColor = 0
    /**
     * Both colour fields hold colour resource ids, not resolved colour ints. onCreate picks the
     * dark or light variants from the theme.
     */
    var iconDisabledColor = 0

    /**
     * Every branch requires RESULT_OK. Cancelled results match no condition and do nothing beyond
     * the superclass call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Result from the pro-key activities launched in onCreate. The boolean extra decides which
        // title and click action the pro-key preference shows next, and a null intent or a missing
        // extra counts as false.
        if (resultCode == Activity.RESULT_OK && requestCode == RICHIESTA_RIAVVIO_APP) {
            if (intent?.getBooleanExtra("key_stato_icona", false) == true) {
                preferenceProKey.setTitle(R.string.nascondi_icona_prokey)
                preferenceProKey.setOnClickListener(SettingsClickListener(this, 6))
            } else {
                preferenceProKey.setTitle(R.string.mostra_icona_prokey)
                preferenceProKey.setOnClickListener(SettingsClickListener(this, 7))
            }

        } else if (resultCode == Activity.RESULT_OK && (requestCode == RICHIESTA_RIAVVIO_IMMEDIATO || requestCode == RICHIESTA_RIAVVIO_ALLA_FINE)) {
            // Request codes RICHIESTA_RIAVVIO_IMMEDIATO and RICHIESTA_RIAVVIO_ALLA_FINE are
            // handled the same way: only a dialog whose OK button runs RestartDialogClickListener
            // with 0.
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setMessage(R.string.riavvia_per_applicare)
            alertDialog.setPositiveButton(android.R.string.ok, RestartDialogClickListener(this, 0))
            alertDialog.create().show()
        } else if (resultCode == Activity.RESULT_OK && requestCode == RICHIESTA_RIPRISTINO_BACKUP && intent != null) {
            // Restore path. The chosen document is opened twice: the first stream is consumed
            // while searching for the manifest, and the second stays unread so it can be handed to
            // the restore.
            val selectedFile = intent.data

            val b = SettingsBackup(this)

            if (selectedFile == null) {
                Toast.makeText(b.activity, com.google.ads.consent.R.string.errore_ripristino_backup, Toast.LENGTH_LONG).show()
            } else {
                val inputStream: InputStream?
                try {
                    // A FileNotFoundException here ends the restore with an error toast before any
                    // zip parsing.
                    inputStream = b.activity.contentResolver.openInputStream(selectedFile)
                } catch (e: FileNotFoundException) {
                    Toast.makeText(b.activity, com.google.ads.consent.R.string.errore_ripristino_backup, Toast.LENGTH_LONG).show()
                    return
                }

                // Stays null unless an entry named like manifest.json is found and parses as JSON.
                // A null value leads to the error toast further down.
                var manifest: JSONObject? = null

                if (inputStream != null) {
                    var zipInputStream: ZipInputStream? = null

                    try {
                        zipInputStream = ZipInputStream(inputStream)

                        var entry: ZipEntry? = zipInputStream.nextEntry

                        // Walks every entry. Any name that merely ends with manifest.json also
                        // matches, and if several entries match, the last one read wins.
                        while (entry != null) {
                            val name = entry.name

                            if (name.endsWith("manifest.json")) {
                                val stringBuilder = StringBuilder()
                                val buffer = ByteArray(1024)
                                var count: Int
                                while (true) {
                                    count = zipInputStream.read(buffer)
                                    // read returns -1 at the end of the current entry, not at the
                                    // end of the whole zip.
                                    if (count == -1)
                                        break

                                    val outString = String(buffer, 0, count, Charsets.UTF_8)
                                    stringBuilder.append(outString)
                                }

                                // Malformed JSON throws JSONException. The generic handler below
                                // catches it, and manifest stays null.
                                manifest = JSONObject(stringBuilder.toString())
                            }

                            zipInputStream.closeEntry()
                            entry = zipInputStream.nextEntry
                        }


                    } catch (e: Exception) {
                        // Read and parse failures are only logged. The null-manifest check below
                        // turns them into the user-visible error.
                        e.printStackTrace()
                    } finally {
                        try {
                            // Closing the ZipInputStream also closes the first InputStream it
                            // wraps.
                            zipInputStream?.close()
                        } catch (e: Exception) {
                        }
                    }
                }

                var inputStream2: InputStream?
                try {
                    // Ownership of this second stream passes to the dialog below. Every exit that
                    // does not hand it to RestoreBackupListener closes it first.
                    inputStream2 = b.activity.contentResolver.openInputStream(selectedFile)
                } catch (e: FileNotFoundException) {
                    inputStream2 = null
                }

                // Both conditions lead to the same toast. A zip without a valid manifest and a
                // document that could not be reopened are indistinguishable to the user.
                if (manifest == null || inputStream2 == null) {
                    try { inputStream2?.close() } catch (e: Exception) { }
                    Toast.makeText(b.activity, com.google.ads.consent.R.string.errore_ripristino_backup, Toast.LENGTH_LONG).show()
                    return
                }

                val alertBuilder = AlertDialog.Builder(b.activity)

                try {
                    // A backup whose Package value differs from this app's package name is
                    // rejected. A missing Package key throws JSONException and takes the catch
                    // branch instead.
                    if (manifest.getString("Package") != b.activity.packageName) {
                        try { inputStream2.close() } catch (e: Exception) { }
                        Toast.makeText(b.activity, com.google.ads.consent.R.string.errore_ripristino_backup, Toast.LENGTH_LONG).show()
                        return
                    }


                    // Every key read here is required, and a missing key or wrong type aborts
                    // through the JSONException handler. Date is epoch milliseconds in the device
                    // locale and time zone; for example, 0 shows as 1 January 1970 adjusted to
                    // local time.
                    val message = "\nPackage:  " + manifest.getString("Package") +
                            "\nManifest version:  " + manifest.getInt("Manifest version") +
                            "\nApp version:  " + manifest.getString("App version") +
                            "\nApp build:  " + manifest.getInt("App build") +
                            "\nDate:  " + DateFormat.getDateTimeInstance().format(manifest.getLong("Date")) + "\n"

                    alertBuilder.setMessage(message)

                    alertBuilder.setTitle(com.google.ads.consent.R.string.ripristina_backup_impostazioni)
                    // Only the positive button passes inputStream2 on. The restore itself runs in
                    // RestoreBackupListener with b and that stream.
                    alertBuilder.setPositiveButton(com.google.ads.consent.R.string.ripristina_backup, RestoreBackupListener(b, inputStream2))
                    // The negative button and a cancel by back press or outside touch both close
                    // the stream, so no restore leaves it open.
                    alertBuilder.setNegativeButton(android.R.string.cancel) { _, _ -> try { inputStream2?.close() } catch (e: Exception) { } }
                    alertBuilder.setOnCancelListener { try { inputStream2?.close() } catch (e: Exception) { } }
                    alertBuilder.create().show()
                } catch (e: JSONException) {
                    // Reached by a missing or mistyped manifest field. The stream is closed before
                    // the toast because no dialog will own it.
                    try { inputStream2?.close() } catch (e: Exception) { }
                    Toast.makeText(b.activity, com.google.ads.consent.R.string.errore_ripristino_backup, Toast.LENGTH_LONG).show()

                    e.printStackTrace()
                    return
                }

            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == RICHIESTA_BACKUP_PREFERENZE && intent != null) {
            // Backup path: collects preference XML files from b.dir, adds keys to b.cache for the
            // default preference name, then writes everything through b.write to the chosen
            // document.
            val selectedFile = intent.data

            val b = SettingsBackup(this)

            // The names are written without the .xml suffix, which the loop below appends. The
            // first name follows the packageName_preferences pattern of the default
            // SharedPreferences file.
            val filesToCopy = arrayOf(b.activity.packageName + "_preferences",
                    "appirater_prefs", // Appirater
                    "review_in_app_prefs", // Review in-app
                    "TranslateTool", // TranslateTool
                    "ordine_elementi", // Ordine schede
                    "camera_settings", // Camera
                    "usb_camera_settings", // Camera USB
                    "dispositivo_pref",
                    "device_settings",
                    "bmp_settings",
                    "gpio_configuration_list",
                    "gpio_order_list",
                    "ds18b20_names",
                    "lista_comandi",
                    "file_manager",
                    "user_widgets",
                    "HostKeys")

            // Only existing files are added to b.files. A missing file is logged and skipped, so
            // the backup can hold fewer files than listed.
            for (filename in filesToCopy) {
                val toCopy = File(b.dir, "$filename.xml")
                if (toCopy.exists())
                    b.files.add(toCopy)
                else
                    Log.w("b", "File \"" + toCopy.absolutePath + "\" non trovato!")
            }

            val prefName = b.activity.packageName + "_preferences"
            val newPrefs = arrayOf("vf", "vfk", "SETTINGS", "SETTINGS_TYPE")
            // Merges the four keys into any set already cached under prefName. For example, an
            // existing set {"a"} becomes {"a", "vf", "vfk", "SETTINGS", "SETTINGS_TYPE"}, and with
            // no existing set an insertion-ordered LinkedHashSet starts empty.
            val oldPrefs: Set<String>? = b.cache[prefName]
            val prefs = oldPrefs?.toMutableSet() ?: LinkedHashSet()

            // Adding to a set ignores keys that are already present, so repeated backups do not
            // duplicate them.
            Collections.addAll(prefs, *newPrefs)
            b.cache[prefName] = prefs

            // The file list and cache are prepared even when no document was returned. In that
            // case only the creation-error toast is shown.
            if (selectedFile == null) {
                Toast.makeText(b.activity, com.google.ads.consent.R.string.errore_creazione_backup, Toast.LENGTH_LONG).show()
            } else {
                try {
                    val fileOutStream = b.activity.contentResolver.openOutputStream(selectedFile)
                    b.write(fileOutStream)
                } catch (e: FileNotFoundException) {
                    // Only FileNotFoundException is handled here, and it is shown as the
                    // creation-error toast.
                    Toast.makeText(b.activity, com.google.ads.consent.R.string.errore_creazione_backup, Toast.LENGTH_LONG).show()
                }

            }
        }
    }

    /**
     * Builds the whole screen on every creation. Values read here, such as the password state and
     * the device list, are not refreshed until the activity is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActivityTitle(R.string.impostazioni)

        proKeyUtils = ProKeyUtils(this)

        // Controllo se è installata una (o più) app PRO
        var iskeyinstalled: Boolean
        val proActivities = proKeyUtils.packageNames
        // Stops at the first installed package. getPackageInfo throws NameNotFoundException for a
        // missing package, which counts as not installed and is only logged.
        for (packageName in proActivities) {
            val packageManager = proKeyUtils.context.packageManager
            iskeyinstalled = try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                false
            }

            if (iskeyinstalled) {
                isKeyInstalled = true
                break
            }
        }
        Log.w("provaettore", "settings. iskeyinstalled=" + isKeyInstalled.toString())

        // The helpers are created before any preference or lifecycle callback uses them.
        backupHelper = BackupHelper(this)
        admobConsentManager = AdmobConsentManager(this)
        huaweiAdsConsent = HuaweiAdsConsent(this)
        val themeManager = ThemeManager(this)

        bundleDatiApplicazioneGenerator = BundleDatiApplicazioneGenerator(this)

        // A non-null "kbisdi" extra starts the purchase check. Its callback opens
        // ActivityInfoDevice with the theme id and the returned bundle, then finishes this
        // activity. onCreate keeps building the screen after registering the callback.
        if (intent.getStringExtra("kbisdi") != null) {
            bundleDatiApplicazioneGenerator.checkPurchases { datiApplicazione ->
                val i = Intent(this@ActivityImpostazioni, ActivityInfoDevice::class.java)
                i.putExtra("res_id_theme", themeManager.getThemeResId())
                i.putExtra("bundle_dati_applicazione", datiApplicazione)
                startActivity(i)
                finish()
            }
        }

        // Only the exact AppThemeDark style counts as dark. Any other theme id gets the light icon
        // colours.
        val isThemeDark = themeManager.getThemeResId() == R.style.AppThemeDark

        iconColor = if (isThemeDark)
            R.color.material_preferences_icons_color_dark
        else
            R.color.material_preferences_icons_color

        iconDisabledColor = if (isThemeDark)
            R.color.material_preferences_icons_color_disabled_dark
        else
            R.color.material_preferences_icons_color_disabled


        // The screen is built in code, and the categories are attached to screen.content in a
        // fixed order at the end.
        val screen = PreferenceScreen(this)

        val impostazioniGeneraliCategory = PreferenceCategory(this, R.string.impostazioni_generali)
        val passwordAppCategory = PreferenceCategory(this, R.string.password_app)
        val licenzaCategory = PreferenceCategory(this, R.string.licenza)
        val backupCategory = PreferenceCategory(this, R.string.backup)
        val debugCategory = PreferenceCategory(this, R.string.debug)

        val selezionaLinguaPreference = ListPreference(this, R.string.lingua, preferenceStore, "language")
        selezionaLinguaPreference.setIcon(R.drawable.pref_lingua, iconColor)
        val languageAdapter = Lingue.getValues().let { LanguageAdapter(this, it) }
        selezionaLinguaPreference.setEntries(languageAdapter.names)
        selezionaLinguaPreference.setEntryValues(languageAdapter.codes)
        // Selecting the current language's code makes the initial summary match the language in
        // use, whatever is stored under "language".
        selezionaLinguaPreference.setValue(languageAdapter.getCurrentLanguage().code)
        selezionaLinguaPreference.setPreferenceChangeListener(SettingsChangeListener(this, 0))
        selezionaLinguaPreference.updateSummary()
        impostazioniGeneraliCategory.addView(selezionaLinguaPreference)

        val temaPreference = ListPreference(this, R.string.tema, preferenceStore, "tema")
        temaPreference.setIcon(R.drawable.pref_tema, iconColor)

        val temaPreferenceEntries: Array<String>
        val temaPreferenceValues: Array<String>

        // On API 28 and above, a third choice, "system_setting", is offered; below that, only
        // light and dark are. Default index 0 is "light" in both arrays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // API 28
            temaPreferenceEntries = arrayOf(getString(R.string.tema_chiaro), getString(R.string.tema_scuro),
                    getString(R.string.tema_impostazioni_sistema))
            temaPreferenceValues = arrayOf("light", "dark", "system_setting")
        } else {
            temaPreferenceEntries = arrayOf(getString(R.string.tema_chiaro), getString(R.string.tema_scuro))
            temaPreferenceValues = arrayOf("light", "dark")
        }

        temaPreference.setEntries(temaPreferenceEntries)
        temaPreference.setEntryValues(temaPreferenceValues)
        temaPreference.setDefaultIndex(0)

        temaPreference.setPreferenceChangeListener(SettingsChangeListener(this, 1))
        temaPreference.updateSummary()
        impostazioniGeneraliCategory.addView(temaPreference)

        val umTemperaturePreference = ListPreference(this, R.string.unita_misura_temperatura, preferenceStore, "umisura_temperatura")
        umTemperaturePreference.setIcon(R.drawable.pref_temperatura, iconColor)
        umTemperaturePreference.setEntries(arrayOf("°C", "°F"))
        // Default index 0 is °C.
        umTemperaturePreference.setDefaultIndex(0)
        umTemperaturePreference.updateSummary()
        impostazioniGeneraliCategory.addView(umTemperaturePreference)

        val changelogAllAvvioPreference = SwitchPreference(this, R.string.changelog_avvio, preferenceStore, "changelog_all_avvio")
        changelogAllAvvioPreference.setIcon(R.drawable.pref_changelog, iconColor)
        changelogAllAvvioPreference.setSummary(R.string.changelog_avvio_descr)
        changelogAllAvvioPreference.setDefaultChecked(true)
        impostazioniGeneraliCategory.addView(changelogAllAvvioPreference)

        // toTypedArray copies the device names once. The GPIO listener keeps this snapshot, so
        // later device changes show only after the activity is recreated.
        val deviceList = DeviceManager(this).deviceNames.toTypedArray()

        val configuraGPIOPreference = SimplePreference(this, R.string.impostazioni_gpio)
        configuraGPIOPreference.setIcon(R.drawable.pref_configura_gpio, iconColor)
        configuraGPIOPreference.setOnClickListener(GpioSettingsClickListener(deviceList, this))
        impostazioniGeneraliCategory.addView(configuraGPIOPreference)

        val translateToolPreference = SimplePreference(this, R.string.tr_translator_tool)
        translateToolPreference.setIcon(R.drawable.pref_translator_tool, iconColor)
        translateToolPreference.setOnClickListener(SettingsClickListener(this, 11))
        impostazioniGeneraliCategory.addView(translateToolPreference)

        val resetAppPreference = SimplePreference(this, R.string.reset_app_titolo)
        resetAppPreference.setIcon(R.drawable.pref_reset_app, iconColor)
        resetAppPreference.setOnClickListener(SettingsClickListener(this, 0))
        impostazioniGeneraliCategory.addView(resetAppPreference)

        preferenceAdConsent = SimplePreference(this, R.string.consenso_annunci_personalizzati)
        preferenceAdConsent.setIcon(R.drawable.pref_ad, iconColor)
        preferenceAdConsent.setSummary(R.string.consenso_annunci_personalizzati_descr)
        preferenceAdConsent.setOnClickListener(SettingsClickListener(this, 2))
        impostazioniGeneraliCategory.addView(preferenceAdConsent)

        // Created even when no key is installed, so onActivityResult always finds the field set.
        // It is shown only when a key is installed, and its click action is set only by
        // onActivityResult.
        preferenceProKey = SimplePreference(this, R.string.mostra_icona_prokey)
        preferenceProKey.setIcon(R.drawable.pref_mostra_key, iconColor)
        preferenceProKey.setDisabledIconColor(iconDisabledColor)

        if (isKeyInstalled) {
            licenzaCategory.addView(preferenceProKey)

            val utils = proKeyUtils

            val packageNames = utils.packageNames

            // Every pro-key package is launched with RICHIESTA_RIAVVIO_APP. Each result arrives in
            // the first branch of onActivityResult, and the last one delivered decides the title.
            for (packageName in packageNames) {
                utils.launchProActivity(packageName, RICHIESTA_RIAVVIO_APP)
            }
        }

        preferencePianoCorrente = SimplePreference(this, R.string.butils_piano_corrente)
        preferencePianoCorrente.setIcon(R.drawable.pref_subscriptions, iconColor)
        // When a key is installed, the current-plan preference gets no click listener.
        if (!isKeyInstalled) {
            preferencePianoCorrente.setOnClickListener(SettingsClickListener(this, 8))
        }
        licenzaCategory.addView(preferencePianoCorrente)

        preferenceRipristinoSottoscrizione = SimplePreference(this, R.string.butils_ripristina_sottoscrizione)
        preferenceRipristinoSottoscrizione.setIcon(R.drawable.pref_ripristina_acquisti, iconColor)
        preferenceRipristinoSottoscrizione.setSummary(R.string.butils_ripristina_sottoscrizione_descrizione)
        preferenceRipristinoSottoscrizione.setOnClickListener(SettingsClickListener(this, 9))
        licenzaCategory.addView(preferenceRipristinoSottoscrizione)

        // The restore-pro-key entry exists only in the google flavor, and only when the feature is
        // off and no key is installed.
        if (BuildConfig.FLAVOR == "google") {
            if (!isFeatureEnabled() && !isKeyInstalled) {
                val preferenceRipristinoProKey = SimplePreference(this, R.string.butils_ripristina_pro_key)
                preferenceRipristinoProKey.setIcon(R.drawable.pref_ripristina_acquisti, iconColor)
                preferenceRipristinoProKey.setSummary(R.string.butils_ripristina_pro_key_descrizione)
                preferenceRipristinoProKey.setOnClickListener(SettingsClickListener(this, 12))
                licenzaCategory.addView(preferenceRipristinoProKey)
            }
        }

        val preferenceImpostaPassword = SimplePreference(this, null)
        preferenceImpostaPassword.setIcon(R.drawable.pref_imposta_password, iconColor)

        // Title and listener depend on whether a password exists at creation time. They are not
        // updated while the activity lives.
        if (!passwordApp.hasPassword()) {
            preferenceImpostaPassword.setTitle(R.string.inserisci_password)
            preferenceImpostaPassword.setOnClickListener(inserisciPasswordListener)
        } else {
            preferenceImpostaPassword.setTitle(R.string.modifica_password)
            preferenceImpostaPassword.setOnClickListener(modificaPasswordListener)
        }
        passwordAppCategory.addView(preferenceImpostaPassword)

        val preferenceRimuoviPassword = SimplePreference(this, R.string.rimuovi_password)
        preferenceRimuoviPassword.setIcon(R.drawable.pref_rimuovi_password, iconColor)
        preferenceRimuoviPassword.setDisabledIconColor(iconDisabledColor)
        // Removal is enabled only while a password exists, and it keeps the disabled icon colour
        // otherwise.
        preferenceRimuoviPassword.setEnabled(passwordApp.hasPassword())
        preferenceRimuoviPassword.setOnClickListener(rimuoviPasswordListener)
        passwordAppCategory.addView(preferenceRimuoviPassword)

        val creaBackupImpostazioniPreference = SimplePreference(this, R.string.effettua_backup_impostazioni)
        creaBackupImpostazioniPreference.setIcon(R.drawable.pref_backup_impostazioni, iconColor)
        creaBackupImpostazioniPreference.setOnClickListener(SettingsClickListener(this, 1))
        backupCategory.addView(creaBackupImpostazioniPreference)

        val preferenceRipristinaBackup = SimplePreference(this, com.google.ads.consent.R.string.ripristina_backup_impostazioni)
        preferenceRipristinaBackup.setIcon(R.drawable.pref_ripristina_backup, iconColor)
        preferenceRipristinaBackup.setOnClickListener(SettingsClickListener(this, 10))
        backupCategory.addView(preferenceRipristinaBackup)

        val commandLinePreference = SimplePreference(this, R.string.command_line)
        commandLinePreference.setIcon(R.drawable.pref_debug, iconColor)
        commandLinePreference.setOnClickListener(CommandLineClickListener(commandLinePreference, this, themeManager))
        debugCategory.addView(commandLinePreference)

        // This order is the on-screen order of the categories.
        screen.content.addView(impostazioniGeneraliCategory)
        screen.content.addView(passwordAppCategory)
        screen.content.addView(licenzaCategory)
        screen.content.addView(backupCategory)
        screen.content.addView(debugCategory)

        setContentView(screen)
    }

    /**
     * These property initializers run during construction, before onCreate, so the listeners exist
     * when onCreate attaches them.
     */
    val inserisciPasswordListener: View.OnClickListener = SettingsClickListener(this, 3)
    val modificaPasswordListener: View.OnClickListener = SettingsClickListener(this, 4)
    val rimuoviPasswordListener: View.OnClickListener = SettingsClickListener(this, 5)

    /**
     * Keeps the menu the superclass builds but removes the item with id impostazioni. Returning
     * true keeps the menu displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.removeItem(R.id.impostazioni)
        return true
    }

    /**
     * Each ad helper gets its flag set before its dialog is dismissed, and the safe calls skip
     * dialogs that were never created. All of this runs before super.onDestroy.
     */
    override fun onDestroy() {
        admobConsentManager.allowShowWhenDestroyed = true
        admobConsentManager.consentForm?.dismiss()
        huaweiAdsConsent.dialogShown = true
        huaweiAdsConsent.dialog?.dismiss()
        bundleDatiApplicazioneGenerator.busy = true
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // The loading text is shown first, so any asynchronous lookup below replaces it only when
        // its result arrives.
        preferencePianoCorrente.setSummary(R.string.butils_caricamento)
        if (BuildConfig.FLAVOR == "google") {
            val isFreeVersion = !isFeatureEnabled()
            val isPro = isKeyInstalled
            val listener = { sub: String -> preferencePianoCorrente.setSummary(sub) }
            val planCallback = PlanCallback(listener)

            // The first matching case wins: free beats an installed key. Only when both are false
            // is purchaser info fetched, and both its error and success listeners report through
            // planCallback.
            when {
                isFreeVersion -> planCallback.onMessage(getString(R.string.butils_piano_free))
                isPro -> planCallback.onMessage(getString(R.string.butils_pro_key))
                else -> Purchases.sharedInstance.getPurchaserInfoWith(
                        PurchaserInfoErrorListener(this, planCallback),
                        PurchaserInfoSuccessListener(planCallback, this))
            }
        } else {
            if (BuildConfig.FLAVOR != "huawei") {
                // Any flavor other than google or huawei throws here, so a new flavor needs its
                // own branch.
                throw IllegalArgumentException("Flavor non valido")
            }
            val isFreeVersion = !isFeatureEnabled()
            val isPro = isKeyInstalled
            val listener = { sub: String -> preferencePianoCorrente.setSummary(sub) }

            when {
                isFreeVersion -> listener(getString(R.string.butils_piano_free))
                isPro -> listener(getString(R.string.butils_pro_key))
                else -> {
                    // Reads the string stored under "hlpc", drops its first 22 characters and
                    // Base64-decodes the rest into a JSON array of strings. A missing value or
                    // invalid JSON yields null, which is treated as having no purchases.
                    val hlpc = PreferenceManager.getDefaultSharedPreferences(this).getString("hlpc", null)
                    val priceList = if (hlpc != null) {
                        val json = String(Base64.decode(hlpc.substring(22), Base64.DEFAULT), Charsets.UTF_8)
                        try {
                            JSONArray(json).run {
                                List(length()) { getString(it) }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                    // Each string is parsed into InAppPurchaseData, and entries that throw
                    // JSONException are dropped instead of failing the whole list.
                    val list = priceList?.mapNotNull {
                        try {
                            InAppPurchaseData(it)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            null
                        }
                    }
                    val subList = list?.filter { inAppPurchaseData -> inAppPurchaseData.isSubValid }
                    // Acquisto non a consumo (kind 1) in stato acquistato (purchaseState 0)
                    val item = list?.firstOrNull { inAppPurchaseData ->
                        inAppPurchaseData.run {
                            kind == 1 && purchaseState == 0
                        }
                    }
                    val items = mutableListOf<InAppPurchaseData>()

                    // With no valid subscription and no purchased item, the free-plan text is
                    // shown. Otherwise the valid subscriptions come first, followed by the single
                    // purchased item if there is one.
                    if (subList.isNullOrEmpty() && item == null) {
                        listener(getString(R.string.butils_piano_free))
                    } else {
                        subList?.let { items.addAll(it) }
                        item?.let { items.add(it) }

                        // Sottoscrizione (kind 2) in periodo di prova
                        val isTrial = items.any { inAppPurchaseData ->
                            inAppPurchaseData.run { kind == 2 && trialFlag != 0 }
                        }

                        // Each item is formatted by PurchaseFormatter and joined with ",\n". For
                        // example, two items A and B with a trial give "A,\nB\n[trial text]".
                        val productIDs = items.joinToString(",\n", transform = PurchaseFormatter).let {
                            if (isTrial) "$it\n[${getString(R.string.butils_trial)}]" else it
                        }
                        listener(productIDs)
                    }
                }
            }
        }

        // Ripristina sottoscrizione/PRO Key
        preferenceRipristinoSottoscrizione.setEnabled(!isFeatureEnabled())

        // This runs right after the plan lookup starts. In the google branch, the purchaser-info
        // result can still change the summary afterwards.
        if (isFeatureEnabled()) {
            preferenceAdConsent.visibility = View.GONE
        } else {
            if (BuildConfig.FLAVOR == "google") {
                val context = admobConsentManager.context
                // A null context hides the entry. Otherwise it is shown only when the request
                // location is in the EEA or unknown.
                val mostra = if (context != null) ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown else false
                preferenceAdConsent.visibility = if (mostra) View.VISIBLE else View.GONE
            } else if (BuildConfig.FLAVOR == "huawei") {
                // The comparison with true makes a null personalizedAds hide the entry.
                val mostra = HuaweiAdsConsent.personalizedAds == true
                preferenceAdConsent.visibility = if (mostra) View.VISIBLE else View.GONE
            }
        }

    }

    /**
     * Request codes that onActivityResult dispatches on. They must stay distinct, and codes 2 and
     * 3 share one handler.
     */
    companion object {
        private const val RICHIESTA_RIAVVIO_APP = 1
        private const val RICHIESTA_RIAVVIO_IMMEDIATO = 2
        private const val RICHIESTA_RIAVVIO_ALLA_FINE = 3
        private const val RICHIESTA_BACKUP_PREFERENZE = 58
        private const val RICHIESTA_RIPRISTINO_BACKUP = 59
    }

}
