// Stand-in for RevenueCat Purchases (com.revenuecat.purchases): no store behind it, nothing is owned.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener
import java.util.Date
import java.util.UUID

class Purchases private constructor() {
    private val main = Handler(Looper.getMainLooper())
    private val appUserId = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
    private val firstSeen = Date()

    fun getPurchaserInfo(listener: ReceivePurchaserInfoListener) {
        main.post { listener.onReceived(purchaserInfo()) }
    }

    /** Nothing was ever bought, so a restore finds nothing either. */
    fun restorePurchases(listener: ReceivePurchaserInfoListener) = getPurchaserInfo(listener)

    internal fun postNoOfferings(onError: (PurchasesError) -> Unit) {
        main.post { onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "No store to buy from")) }
    }

    private fun purchaserInfo() = PurchaserInfo(
        emptySet(), emptyList(), EntitlementInfos(emptyMap()), appUserId, emptySet(), null, Date(), firstSeen)

    companion object {
        val sharedInstance: Purchases by lazy { Purchases() }
    }
}

fun Purchases.getPurchaserInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (PurchaserInfo) -> Unit) {
    val fail = onError
    getPurchaserInfo(object : ReceivePurchaserInfoListener {
        override fun onReceived(purchaserInfo: PurchaserInfo) = onSuccess(purchaserInfo)
        override fun onError(error: PurchasesError) = fail(error)
    })
}

@Suppress("UNUSED_PARAMETER")
fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) = postNoOfferings(onError)

/** No store to buy from: every purchase ends unpaid, with an error and not cancelled by the user. */
@Suppress("UNUSED_PARAMETER")
fun Purchases.purchasePackageWith(
    activity: android.app.Activity, packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (com.android.billingclient.api.Purchase?, PurchaserInfo) -> Unit
) = postNoOfferings { onError(it, false) }
