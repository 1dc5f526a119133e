package app.ads

import com.huawei.hms.iap.entity.InAppPurchaseData

/**
 * Estrae il nome prodotto da un [InAppPurchaseData].
 */
internal object ProductNameExtractor : Function1<InAppPurchaseData, String> {
    override fun invoke(item: InAppPurchaseData): String {
        return item.productName
    }
}
