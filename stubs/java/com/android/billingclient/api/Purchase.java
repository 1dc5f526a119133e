// Stand-in for Google Play Billing (com.android.billingclient.api): a completed purchase; the stand-ins never make one.
package com.android.billingclient.api;

public class Purchase {
    private Purchase() {}
}
