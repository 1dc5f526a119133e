/*
 * Picks which store a Store resolves to. The one-argument constructor follows the build flavor,
 * while the two-argument one keeps the given override and otherwise falls back to GOOGLE.
 */
package app.clicks

import android.content.Context
import app.store.Store
import app.store.Store.StoreType
import it.ettoregallina.raspcontroller.huawei.BuildConfig

class DeviceStore : Store {

    // 0: always the Google store, 1: store matching the build flavor
    val variant: Int

    constructor(context: Context) : super(context, null) {
        variant = 1
    }

    constructor(context: Context, storeOverride: StoreType?) : super(context, storeOverride) {
        variant = 0
    }

    override fun detectStoreType(): StoreType {
        if (variant == 0)
            return StoreType.GOOGLE
        // Flavor "amazon" gives AMAZON and "huawei" gives HUAWEI. Any other flavor gives GOOGLE.
        val storeType: StoreType = if (BuildConfig.FLAVOR == "amazon") {
            StoreType.AMAZON
        } else if (BuildConfig.FLAVOR == "huawei") {
            StoreType.HUAWEI
        } else {
            StoreType.GOOGLE
        }
        return storeType
    }
}
