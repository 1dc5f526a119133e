// Stand-in for Huawei HMS base (com.huawei.hms.api.HuaweiApiAvailability).
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    /** 1: HMS Core is missing (no HMS behind these stand-ins). 0 would mean available. */
    private static final int SERVICE_MISSING = 1;
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
