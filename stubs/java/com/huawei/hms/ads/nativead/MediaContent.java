// Stand-in for Huawei HMS Ads (com.huawei.hms.ads.nativead): the media of a native ad.
package com.huawei.hms.ads.nativead;

public interface MediaContent {
}
