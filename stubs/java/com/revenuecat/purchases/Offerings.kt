// Stand-in for RevenueCat Purchases (com.revenuecat.purchases): what a user can buy.
package com.revenuecat.purchases

import com.android.billingclient.api.SkuDetails

class Offerings(val current: Offering?, val all: Map<String, Offering>) {
    operator fun get(identifier: String): Offering? = all[identifier]
}

class Offering(val availablePackages: List<Package>) {
    val threeMonth: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.THREE_MONTH }
    val annual: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.ANNUAL }
    val lifetime: Package? get() = availablePackages.firstOrNull { it.packageType == PackageType.LIFETIME }
}

class Package(val packageType: PackageType, val product: SkuDetails)

enum class PackageType { MONTHLY, TWO_MONTH, THREE_MONTH, SIX_MONTH, ANNUAL, LIFETIME }
