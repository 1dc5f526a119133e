// Stand-in for RevenueCat Purchases (com.revenuecat.purchases): lists what it sells (offerings current and "standard": three
// months, one year, lifetime, placeholder titles and prices), but no store takes payment: every purchase fails, nothing is owned.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.SkuDetails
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

    internal fun postOfferings(onSuccess: (Offerings) -> Unit) {
        val plans = Offering(listOf(plan(PackageType.THREE_MONTH, "three_months", "Three months", 1),
            plan(PackageType.ANNUAL, "one_year", "One year", 2), plan(PackageType.LIFETIME, "lifetime", "Lifetime", 3)))
        main.post { onSuccess(Offerings(plans, mapOf("standard" to plans))) }
    }

    internal fun postNotAllowed(onError: (PurchasesError) -> Unit) {
        main.post { onError(PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "No store to buy from")) }
    }

    private fun plan(type: PackageType, id: String, title: String, euros: Int) = Package(type, SkuDetails(
        """{"productId": "$id", "title": "$title", "price": "€$euros.00", "price_amount_micros": ${euros}000000, "price_currency_code": "EUR"}"""))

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
fun Purchases.getOfferingsWith(onError: (PurchasesError) -> Unit, onSuccess: (Offerings) -> Unit) = postOfferings(onSuccess)

/** No store to buy from: every purchase ends unpaid, with an error and not cancelled by the user. */
@Suppress("UNUSED_PARAMETER")
fun Purchases.purchasePackageWith(
    activity: android.app.Activity, packageToPurchase: Package,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (com.android.billingclient.api.Purchase?, PurchaserInfo) -> Unit
) = postNotAllowed { onError(it, false) }
