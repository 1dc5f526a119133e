// Stand-in for Huawei HMS Ads consent (com.huawei.hms.ads.consent.inter).
package com.huawei.hms.ads.consent.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.consent.bean.AdProvider;
import com.huawei.hms.ads.consent.constant.ConsentStatus;

import java.util.ArrayList;

/** No ad provider behind these stand-ins, so no consent is needed and nothing is personalised. */
public class Consent {
    private static Consent instance;

    private Consent() {}

    public static synchronized Consent getInstance(Context context) {
        if (instance == null) instance = new Consent();
        return instance;
    }

    public void requestConsentUpdate(ConsentUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onSuccess(ConsentStatus.NON_PERSONALIZED, false, new ArrayList<AdProvider>()));
    }
}
