// Stand-in for Huawei HMS Ads (com.huawei.hms.ads).
package com.huawei.hms.ads;

public final class HwAds {
    private static RequestOptions requestOptions;

    private HwAds() {}

    public static synchronized RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public static synchronized void setRequestOptions(RequestOptions options) {
        requestOptions = options;
    }
}
