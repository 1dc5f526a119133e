/*
 * Runs the startup checks that decide which settings mode the app opens in, then hands off to the
 * next screen after a minimum splash time. onCreate first handles a one-shot "azione" extra and
 * finishes if it succeeds. Otherwise it runs flavor-specific native checks, then looks for an
 * installed pro key package. If the key is found, the flow continues in onActivityResult; if not,
 * the purchases are checked. Every successful path ends in saveSettingsAndOpen, which stores a
 * numeric settings type. Failures show a non-cancelable dialog through showErrorDialog.
 */
package it.Bratatix.raspcontroller.activity

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Base64
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import ads.InterstitialManager
import app.billing.plans.EntitlementStatusCodeListener
import app.billing.plans.EntitlementStatusListener
import app.billing.plans.LambdaMessageCallback
import app.billing.plans.LambdaStatusCallback
import app.purchase.PackageNameProvider
import app.purchase.ProManager
import app.ads.OwnedPurchasesFailureListener
import app.ads.LambdaMessageCallback as LambdaPurchaseCallback
import app.ads.OwnedPurchasesSuccessListener
import app.ads.PurchaseCheckHandler
import app.settings.ErrorDialog
import app.listeners.ConfirmDialogClickListener
import app.listeners.SplashDialogClickListener
import app.listeners.PurchaseRequestsKt.createOwnedPurchasesReq
import app.dispatch.UiRunnable
import app.clicks.DeviceStore
import app.ads2.PushMessagingService
import app.store.Store
import ui.GeneralActivity
import app.util.CreationTime
import app.util.ClickAction
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.revenuecat.purchases.Purchases
import it.Bratatix.androidutilsx.jni.AndroidUtilsNativeLib
import it.Bratatix.androidutilsx.jni.StringNativeLib
import it.ettoregallina.raspcontroller.huawei.BuildConfig
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList

class ActivitySplash : GeneralActivity() {

    /**
     * Records when the activity was created; saveSettingsAndOpen measures elapsed time from
     * createdAt so the splash stays visible for at least 800 ms in total.
     */
    private val splashTimer = CreationTime(800L)

    /**
     * Receives the reply from the pro key activity launched in onCreate with request code 0, the
     * only request code handled here.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing data intent or a missing extra both store 0 under "vfk", so the preference is
        // written on every result, whatever the request code.
        val cod = data ?.getIntExtra(this.getString(R.string.s_android_utils_gnn_k), 0) ?: 0
        val defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        defaultSharedPref.edit().putInt("vfk", cod).apply()

        when {
            resultCode == RESULT_OK && requestCode == 0 -> {
                // Verifica se il pagamento è valido
                var versioneValida = false
                // Either allowed package name can validate the payment, and the loop stops at the
                // first one whose native check returns 4.2 or more.
                val nomiPackageAmmessi = listOf(getString(R.string.pkg_rk), getString(R.string.pkg_rk_h))
                for (nomePackage in nomiPackageAmmessi) {
                    val versionePackage = AndroidUtilsNativeLib.bs2olhFromJNI(this, nomePackage, BuildConfig.FLAVOR)
                    if (versionePackage >= 4.2f) {
                        versioneValida = true
                        break
                    }
                }

                if (versioneValida) {
                    saveSettingsAndOpen(6017)
                } else {
                    val message = StringNativeLib.str729466FromJNI(BuildConfig.FLAVOR)
                    showErrorDialog(message, true)
                }
            }

            // A cancelled result opens the app only when a data intent came back; with null data
            // nothing is called and the splash stays on screen.
            resultCode == RESULT_CANCELED && requestCode == 0 -> {
                when (data) {
                    null -> {}
                    else -> saveSettingsAndOpen(1579)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Hides the status and navigation bars and lays the splash out behind them, so it fills
        // the whole screen.
        window.decorView ?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)

        // NotificationChannel exists only from API 26, so older devices skip channel creation
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Crea il canale di notifica
            val channelName = "Firebase Cloud Message"
            val channelId = "firebase_cm_channel_id"

            val channel = NotificationChannel(channelId, // channel id
                    channelName, // channel name
                    NotificationManager.IMPORTANCE_HIGH)
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }


        // getStringExtra may return null; Kotlin's nullable String.equals then returns false, so a
        // missing extra falls through to the else branch.
        val azione = intent.getStringExtra("azione")
        var azioneEseguita = true
        // "store" opens this app's own store page, while "billing_page" opens ActivityBilling; if
        // no activity can handle the intent, the normal startup runs instead.
        if (azione.equals("store", ignoreCase = true)) {
            try {
                val store: Store = DeviceStore(this)
                startActivity(store.createStoreIntent(packageName))
            } catch (e: ActivityNotFoundException) {
                azioneEseguita = false
            }
        } else if (azione.equals("billing_page", ignoreCase = true)) {
            try {
                startActivity(Intent(this, ActivityBilling::class.java))
            } catch (e: ActivityNotFoundException) {
                azioneEseguita = false
            }
        } else {
            azioneEseguita = false
        }

        // A handled action replaces the splash, so finish and return skip every licence and
        // purchase check below.
        if (azioneEseguita) {
            finish()
            return
        }


        // Only the huawei flavor runs these native checks; each failure shows a dialog and returns
        // before the pro key and purchase checks.
        when(BuildConfig.FLAVOR) {
            "huawei" -> {
                val settings = ErrorDialog(this)
                // Tests bit 2 of the native result, since `and` binds tighter than `!=` here; when
                // it is set, the code is stored under "vf" before the error is shown.
                if (AndroidUtilsNativeLib.hty7reFromJNI(this) and 2 != 0) {
                    val cod = 1554763111
                    settings.preferences.edit().putInt("vf", cod).apply()
                    settings.showError(cod, ActivityImpostazioni::class.java)
                    return
                }

                val codProCatada = AndroidUtilsNativeLib.a9gtewFromJNI()
                if (codProCatada >= 15749651) {
                    settings.showError(codProCatada, ActivityImpostazioni::class.java)
                    return
                }

                // A native result below 4.2 shows a dialog with finishApp false and ends onCreate
                // without opening the app.
                if (AndroidUtilsNativeLib.b874rdFromJNI(this, BuildConfig.FLAVOR) < 4.2f) {
                    val message = StringNativeLib.str847597FromJNI(BuildConfig.FLAVOR)
                    showErrorDialog(message, false)
                    return
                }
            }
        }


        // Verifica la versione della chiave pro installata
        val launcher = PackageNameProvider(this)
        // -1 means no package was found; the loop keeps the version of the first listed package
        // that is installed.
        var versioneChiave = -1
        for (nomePackage in launcher.packageNames) {
            try {
                versioneChiave = PackageInfoCompat.getLongVersionCode(
                        launcher.context.packageManager.getPackageInfo(nomePackage, 0)).toInt()
            } catch (e: PackageManager.NameNotFoundException) {
            }
            if (versioneChiave != -1) {
                break
            }
        }
        // Installed key versions 1 to 12 trigger the update prompt and stop startup; for example,
        // version 10 shows the dialog, while version 13 or no key (-1) continues.
        if (versioneChiave in 1..12) {
            launcher.launchAllPackages()

            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.aggiorna_pro_key)
            builder.setPositiveButton(android.R.string.ok, ClickAction(launcher, this))
            builder.setNegativeButton(android.R.string.cancel, SplashDialogClickListener(this, 0))
            builder.create().show()
            return
        }

        // 14.863476 indica che la chiave pro è stata trovata, 12.987 che non è presente
        var statoChiave = 12.987f
        for (nomePackage in launcher.packageNames) {
            val context = launcher.context
            // When the provider's context is not an Activity, it can't start an activity for a
            // result, so only installation is checked with getPackageInfo.
            if (context !is Activity) {
                val installata = try {
                    context.packageManager.getPackageInfo(nomePackage, 1)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    false
                }
                if (installata) {
                    statoChiave = 14.863476f
                }
            } else {
                // The activity class name is always built from the first package name, even when
                // nomePackage is a later one; the result arrives in onActivityResult with request
                // code 0.
                val componentName = ComponentName(nomePackage, "${launcher.packageNames.first()}.MainActivityPro")
                val proIntent = Intent()
                proIntent.component = componentName
                proIntent.putExtra("exampledevapp", "HelloWorld")
                try {
                    context.startActivityForResult(proIntent, 0)
                    // Marked as found as soon as startActivityForResult returns without an
                    // exception; the actual validation happens later in onActivityResult.
                    statoChiave = 14.863476f
                } catch (e: ActivityNotFoundException) {
                } catch (e: IllegalArgumentException) {
                } catch (e: NullPointerException) {
                }
            }
            // Stops at the first package that is installed or that launched successfully.
            if (statoChiave == 14.863476f) {
                break
            }
        }

        // Runs only when no pro key was found; when a key was launched, onCreate ends here and
        // waits for onActivityResult.
        if (statoChiave <= 13.6f) {
            val sharedPreferences = getSharedPreferences("primo_avvio", Context.MODE_PRIVATE)
            val primoAvvio = sharedPreferences.getBoolean("primo_avvio", true)
            // Shared completion callback for every billing path: a null error code stores 7954,
            // and any non-null code, including "", stores 5793.
            val billingCompleteListenerInapp: (String?) -> Unit = { codiceErrore ->
                val codPreferenza = if (codiceErrore == null) {
                    7954
                } else {
                    5793
                }
                saveSettingsAndOpen(codPreferenza)
            }
            when (BuildConfig.FLAVOR) {
                "google" -> {
                    // On first launch the purchases are restored from the store; on later launches
                    // only the cached purchaser info is read.
                    when (primoAvvio) {
                        true -> {
                            Purchases.sharedInstance.restorePurchases(
                                    EntitlementStatusListener(
                                            StringNativeLib.str347951FromJNI(),
                                            this,
                                            LambdaStatusCallback(billingCompleteListenerInapp)))
                        }

                        false ->
                            Purchases.sharedInstance.getPurchaserInfo(
                                    EntitlementStatusCodeListener(
                                            StringNativeLib.str347951FromJNI(),
                                            LambdaMessageCallback(billingCompleteListenerInapp)))
                    }
                }

                "huawei" -> {
                    when (primoAvvio) {
                        true -> {
                            // Collects the results of both purchase queries and reports a single
                            // outcome through billingCompleteListenerInapp.
                            val purchaseCheckHandler = PurchaseCheckHandler(this, LambdaPurchaseCallback(billingCompleteListenerInapp))

                            // Crea le richieste
                            val subOwnedPurchasesReq = createOwnedPurchasesReq(IapClient.PriceType.IN_APP_SUBSCRIPTION)
                            val ownedPurchasesReq = createOwnedPurchasesReq(IapClient.PriceType.IN_APP_NONCONSUMABLE)
                            val OwnedPurchases = ArrayList<String>()

                            // Fai effettivamente la richiesta
                            val task = Iap.getIapClient(this).obtainOwnedPurchases(subOwnedPurchasesReq)
                            task.addOnSuccessListener(OwnedPurchasesSuccessListener(OwnedPurchases, this, ownedPurchasesReq, purchaseCheckHandler))
                            task.addOnFailureListener(OwnedPurchasesFailureListener(purchaseCheckHandler, 0))
                        }

                        false -> {
                            // On later launches the purchase list is rebuilt from a value cached
                            // in preferences instead of querying the IAP service.
                            val key = "hlpc"

                            val defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this)
                            val purchases =
                                    defaultSharedPref.getString(key, null) ?.let {
                                        // Array json degli acquisti codificato in Base64 dopo i primi 22 caratteri
                                        val jsonArrayBase64 = it.substring(22)
                                        val x = String(Base64.decode(jsonArrayBase64, Base64.DEFAULT), Charsets.UTF_8)

                                        try {
                                            val jsonArray = JSONArray(x)
                                            val arrayList = ArrayList<String>()
                                            for (i in 0 until jsonArray.length()) {
                                                arrayList.add(jsonArray.getString(i))
                                            }
                                            arrayList
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                            // A malformed array gives null purchases, which
                                            // isPurchaseValid treats as having nothing, so the
                                            // 5793 path is taken.
                                            null
                                        }
                                    }


                            val ownedPurchases = purchases ?.let { ArrayList<InAppPurchaseData>().apply {
                                for (purchaseString in it) {
                                    val p = try {
                                        InAppPurchaseData(purchaseString)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                        null
                                    }
                                    p ?.let { purchase ->
                                        this.add(purchase)
                                    }
                                }
                            }}

                            // Either an active unexpired subscription or a purchased
                            // non-consumable counts as valid; a null list makes both checks null,
                            // so the result is false.
                            val isPurchaseValid = {
                                val currentTimeMillis = System.currentTimeMillis()
                                val hasSubscription = ownedPurchases ?.any { purchase ->
                                    // Abbonamento valido e non scaduto
                                    return@any purchase.isSubValid && purchase.expirationDate > currentTimeMillis
                                }

                                val hasProductPro = ownedPurchases ?.any { purchase ->
                                    // Prodotto non consumabile (1) acquistato (0)
                                    return@any purchase.kind == 1 &&
                                        purchase.purchaseState == 0
                                }

                                when {
                                    hasSubscription == true -> true
                                    hasProductPro == true -> true
                                    else -> false
                                }
                            }

                            // Calls the completion callback synchronously here, unlike the
                            // asynchronous google and huawei first-launch paths.
                            when (isPurchaseValid()) {
                                true -> billingCompleteListenerInapp.invoke(null)

                                false -> billingCompleteListenerInapp.invoke("")
                            }
                        }
                    }
                }

                else -> throw IllegalArgumentException("Flavor non gestito")
            }

            // Segna che il primo avvio è già avvenuto
            val editor = sharedPreferences.edit()
            // Written as soon as the checks are started, not when they finish, so the next launch
            // takes the non-first-launch branch even if this check is still pending.
            editor.putBoolean("primo_avvio", false)
            editor.apply()
        }
    }

    /**
     * Stores the settings type both in ProManager and in preferences, shows an interstitial ad to
     * non-pro users, and schedules UiRunnable on the main thread.
     */
    fun saveSettingsAndOpen(tipoPreferenza: Int) {
        val settings = ProManager.getInstance(this)
        settings.settingsType = tipoPreferenza

        settings.preferences.edit().putInt("SETTINGS_TYPE", tipoPreferenza).apply()
        
        if (!settings.isPro()) {
            val interstitialAd = InterstitialManager.getInstance(this)
            interstitialAd.showAd(this)
        }

        if (BuildConfig.FLAVOR == "google") {
            // The push service receives the negation of isPro(), and it is started only for the
            // google flavor.
            val premium = !settings.isPro()
            val pushMessagingService = PushMessagingService(this, premium)
            pushMessagingService.start()
        }


        val h = Handler(Looper.getMainLooper())
        val r = UiRunnable(this)
        val tempoTrascorsoMs = System.currentTimeMillis() - splashTimer.createdAt
        // Delays the handoff to fill the rest of the 800 ms splash: an elapsed time of 300 ms
        // gives a 500 ms delay, and 1200 ms gives 0.
        h.postDelayed(r, if (tempoTrascorsoMs > 800L) { 0L } else { 800L - tempoTrascorsoMs })
    }

	/**
	 * Non-cancelable, so the user must choose a button: OK passes finishApp to
	 * ConfirmDialogClickListener, and Cancel uses SplashDialogClickListener with code 1, whereas
	 * the update prompt uses code 0.
	 */
	fun showErrorDialog(message: String, finishApp: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.attenzione)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.ok, ConfirmDialogClickListener(finishApp, this))
        builder.setNegativeButton(android.R.string.cancel, SplashDialogClickListener(this, 1))
        builder.setCancelable(false)
        builder.create().show()
    }
}
