// Stand-in for Huawei HMS Ads (com.huawei.hms.ads).
package com.huawei.hms.ads;

public class AdParam {
    private AdParam() {}

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
