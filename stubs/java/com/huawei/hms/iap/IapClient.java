// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap).
package com.huawei.hms.iap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.ArrayList;

/** No store behind it: every query answers that nothing is owned. */
public class IapClient {
    public interface PriceType {
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    IapClient() {}

    /**
     * Ignores the request and its price type; the library's client answers for that type only.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return noPurchases();
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
        return noPurchases();
    }

    private static Task<OwnedPurchasesResult> noPurchases() {
        TaskCompletionSource<OwnedPurchasesResult> source = new TaskCompletionSource<>();
        source.setResult(new OwnedPurchasesResult(new ArrayList<>()));
        return source.getTask();
    }
}
