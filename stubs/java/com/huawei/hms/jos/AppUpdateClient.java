// Stand-in for Huawei HMS JOS (com.huawei.hms.jos).
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/** No store behind it: every check reports that there is no update. */
public class AppUpdateClient {
    /** "status" extra: no upgrade information. */
    private static final int NO_UPGRADE_INFO = 3;

    AppUpdateClient() {}

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        Intent result = new Intent().putExtra("status", NO_UPGRADE_INFO);
        new Handler(Looper.getMainLooper()).post(() -> callback.onUpdateInfo(result));
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        Log.i("JosApps", "showUpdateDialog: no update to show");
    }
}
