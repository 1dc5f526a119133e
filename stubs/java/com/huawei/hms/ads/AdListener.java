// Stand-in for Huawei HMS Ads (com.huawei.hms.ads).
package com.huawei.hms.ads;

public class AdListener {
    public void onAdClosed() {}

    public void onAdFailed(int errorCode) {}

    public void onAdLoaded() {}
}
