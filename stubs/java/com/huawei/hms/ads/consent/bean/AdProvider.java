// Stand-in for Huawei HMS Ads consent (com.huawei.hms.ads.consent.bean): an ad technology provider.
package com.huawei.hms.ads.consent.bean;

public class AdProvider {
}
