// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap.entity).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase record, read from its JSON text; missing fields never read as owned. */
public class InAppPurchaseData {
    private final int kind;
    private final boolean subValid;
    private final int purchaseState;
    private final long expirationDate;
    private final int trialFlag;
    private final String productName;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        kind = o.optInt("kind", -1);
        subValid = o.optBoolean("subIsvalid", false);
        purchaseState = o.optInt("purchaseState", -1);
        expirationDate = o.optLong("expirationDate", 0L);
        trialFlag = o.optInt("trialFlag", 0);
        productName = o.optString("productName", "");
    }

    public int getKind() { return kind; }

    public boolean isSubValid() { return subValid; }

    public int getPurchaseState() { return purchaseState; }

    public long getExpirationDate() { return expirationDate; }

    public int getTrialFlag() { return trialFlag; }

    public String getProductName() { return productName; }
}
