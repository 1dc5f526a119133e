// Stand-in for the Google consent library (com.google.ads.consent).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** No ad network behind these stand-ins: the request is outside the EEA, ads stay non-personalised. */
public class ConsentInformation {
    private static ConsentInformation instance;
    private final ConsentStatus consentStatus = ConsentStatus.NON_PERSONALIZED;

    private ConsentInformation() {}

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(consentStatus));
    }
}
