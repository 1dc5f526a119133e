/*
 * Writes a snapshot of purchaser info into the given map, covering user id, entitlements,
 * subscriptions, one-off purchases, purchased skus and dates, then hands the map to the sink. The
 * map is filled in place, so the caller's instance holds the report afterwards.
 */
package app.billing.plans

import app.billing.plans.PurchaseErrorUtils.putJoinedList
import com.revenuecat.purchases.PurchaserInfo

class PurchaserInfoReport(
    private val map: LinkedHashMap<String, String>,
    private val sink: DiagnosticsSink,
) : (PurchaserInfo) -> Unit {
    override fun invoke(purchaserInfo: PurchaserInfo) {
        // LinkedHashMap keeps this insertion order in the report; a repeated run overwrites values
        // but keeps the original key positions.
        map["App user id"] = purchaserInfo.originalAppUserId

        // entitlement
        val allEntitlement = purchaserInfo.entitlements.all.values.map { it.toString() }
        map.putJoinedList("All entit infos", allEntitlement)

        val activeEntitlementId = purchaserInfo.entitlements.active.keys
        map.putJoinedList("Entit act", activeEntitlementId)

        // subscription
        val activeSubscription = purchaserInfo.activeSubscriptions
        map.putJoinedList("Subs act", activeSubscription)

        // iap
        val lifetime = purchaserInfo.nonSubscriptionTransactions.map { it.productId }
        map.putJoinedList("Non subs pur", lifetime)

        // all
        val allPurchasedSkus = purchaserInfo.allPurchasedSkus
        map.putJoinedList("Pur skus", allPurchasedSkus)

        // date
        map["Latest exp date"] = (purchaserInfo.latestExpirationDate ?: "").toString()
        map["Request date"] = purchaserInfo.requestDate.toString()
        map["First seen"] = purchaserInfo.firstSeen.toString()

        sink.onDiagnostics(map)
    }
}
