// Stand-in for Huawei HMS Ads consent (com.huawei.hms.ads.consent.constant).
package com.huawei.hms.ads.consent.constant;

public enum ConsentStatus {
    PERSONALIZED(0), NON_PERSONALIZED(1), UNKNOWN(2);

    private final int value;

    ConsentStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
