/*
 * Builds an owned-purchases request for the IAP client, set to the given price type.
 */
package app.listeners;

import com.huawei.hms.iap.entity.OwnedPurchasesReq;

public final class PurchaseRequestsKt
{
  public static OwnedPurchasesReq createOwnedPurchasesReq(int paramInt)
  {
    OwnedPurchasesReq localOwnedPurchasesReq = new OwnedPurchasesReq();
    localOwnedPurchasesReq.setPriceType(paramInt);
    return localOwnedPurchasesReq;
  }
}
