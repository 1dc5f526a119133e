/*
 * Receives the HMS app-update check result and, when it carries upgrade info, shows the update
 * dialog for the given activity. The store and market error callbacks do nothing.
 */
package app.ads

import android.app.Activity
import android.content.Intent
import com.huawei.hms.jos.JosApps
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack

/**
 * Callback che gestisce il risultato del controllo aggiornamenti.
 */
internal class UpdateCheckCallback(private val activity: Activity) : CheckUpdateCallBack {
    override fun onUpdateInfo(intent: Intent?) {
        if (intent != null) {
            val status = intent.getIntExtra("status", -1)
            val rtnCode = intent.getIntExtra("failcause", -1)
            val rtnMessage = intent.getStringExtra("failreason")
            val info = intent.getSerializableExtra("updatesdk_update_info")
            // The dialog appears only when the "updatesdk_update_info" extra is an ApkUpgradeInfo;
            // a null intent or any other extra type shows nothing.
            if (info is ApkUpgradeInfo) {
                JosApps.getAppUpdateClient(activity)
                    .showUpdateDialog(activity, info, false)
            }
        }
    }

    override fun onMarketInstallInfo(intent: Intent?) {}

    override fun onMarketStoreError(i: Int) {}

    override fun onUpdateStoreError(i: Int) {}
}
