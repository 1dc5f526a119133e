// Stand-in for RevenueCat Purchases (com.revenuecat.purchases): what a user owns.
package com.revenuecat.purchases

import java.util.Date

/**
 * The SDK's PurchaserInfo also carries per-product expiration and purchase dates, which this stub
 * lacks.
 */
class PurchaserInfo(
    val activeSubscriptions: Set<String>,
    val nonSubscriptionTransactions: List<Transaction>,
    val entitlements: EntitlementInfos,
    val originalAppUserId: String,
    val allPurchasedSkus: Set<String>,
    val latestExpirationDate: Date?,
    val requestDate: Date,
    val firstSeen: Date,
)

class Transaction(val productId: String)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo> get() = all.filterValues { it.isActive }

    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

data class EntitlementInfo(val identifier: String, val isActive: Boolean, val periodType: PeriodType)

enum class PeriodType { NORMAL, INTRO, TRIAL }
