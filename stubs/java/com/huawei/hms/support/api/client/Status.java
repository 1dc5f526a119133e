// Stand-in for Huawei HMS base (com.huawei.hms.support.api.client.Status).
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

/** A result code and message; this stand-in never carries a resolution. */
public class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() { return statusCode; }

    public String getStatusMessage() { return statusMessage; }

    public boolean hasResolution() { return false; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution for status " + statusCode);
    }
}
