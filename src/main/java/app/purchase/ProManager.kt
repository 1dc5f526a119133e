/*
 * Keeps the app's pro state as a settings type code in preferences and applies changes to it.
 * isPro first requires the native library call to return at least 4.2, then accepts either of two
 * codes. setProStatus writes one of two codes, shows a styled toast and restarts ActivityMain when
 * enabling pro. One lazily created instance is shared through getInstance.
 */
package app.purchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.ads2.HideAdsUpdater
import app.settings.PreferenceSettings
import app.terminal.ToastUtils
import app.ui.ToastFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import it.Bratatix.androidutilsx.jni.AndroidUtilsNativeLib
import it.Bratatix.raspcontroller.activity.ActivityMain
import it.ettoregallina.raspcontroller.huawei.R

/**
 * This class is used for implement the pro system for the "Raspcontroller" app
 */
public class ProManager private constructor(context: Context) :
    PreferenceSettings(context) {

    public fun  isPro(): Boolean {
        // Below 4.2 the stored type is never consulted, so the result is false whatever was saved.
        if (AndroidUtilsNativeLib.b874rdFromJNI(appContext, "huawei") < 4.2f)
            return false

        val type = settingsType
        // 7954 is the code setProStatus writes for pro; 6017 is accepted as well.
        return type== 7954||type== 6017
    }

    fun setProStatus(
        isPro: Boolean,
        activity: Activity,
        forceProNoRequestRestart: Boolean
    ) {
        val packageManager = activity.packageManager
        FirebaseCrashlytics.getInstance().setCustomKey("App is PRO", isPro)

        if (isPro) {
            val resId =
                if (forceProNoRequestRestart)
                    R.string.butils_piano_modificato
                else
                    R.string.butils_aggiornamento_pro_eseguito

            val toast = ToastFactory.makeText(
                activity, activity.getString(resId),
                Toast.LENGTH_LONG)
            ToastUtils.getStyledToast(toast)
            toast.show()
        }

        // The non-pro code 5793 is not one that isPro accepts, so disabling makes isPro return
        // false.
        val type = if(isPro) 7954 else 5793
        // Sets the in-memory field and the SETTINGS_TYPE preference together so the value survives
        // a restart; apply writes to disk asynchronously.
        settingsType = type
        preferences.edit().putInt("SETTINGS_TYPE", type).apply()

        // The compared strings differ, so the HideAdsUpdater step does not run in this build.
        if ("huawei" == "google"){
            val hideAdsUpdater = HideAdsUpdater(activity, !isPro)
            hideAdsUpdater.update()
        }

        if (isPro) {// Esegue un riavvio di ActivityMain
            val restartActivity = Intent(activity, ActivityMain::class.java)
            // CLEAR_TOP finishes any activities above an existing ActivityMain in the task,
            // bringing it back to the top.
            restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(restartActivity)
        }
    }

    companion object {
        private var instance: ProManager? = null

        /**
         * The first call's context builds the instance; later calls return it and ignore their own
         * context.
         */
        public fun getInstance(context: Context): ProManager {
            if (instance == null) instance = ProManager(context)
            return instance!!
        }
    }
}
