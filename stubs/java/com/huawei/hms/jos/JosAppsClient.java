// Stand-in for Huawei HMS JOS (com.huawei.hms.jos).
package com.huawei.hms.jos;

import android.util.Log;

public class JosAppsClient {
    JosAppsClient() {}

    public void init() {
        Log.i("JosApps", "init: no HMS Core behind this stand-in");
    }
}
