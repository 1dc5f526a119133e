// Stand-in for Huawei HMS Ads (com.huawei.hms.ads.nativead).
package com.huawei.hms.ads.nativead;

public interface DislikeAdListener {
    void onAdDisliked();
}
