// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap.entity).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
