/*
 * Records the outcome of a purchase-history query in a shared ordered map and hands the whole map
 * to the ResultCallback in both cases. An error becomes a localized message under
 * "obtainHistory()", and a success becomes the list text under "historyP".
 */
package app.ads

import billing.IapError

import android.app.Activity
import app.ads.HuaweiErrorMapper.ResultCallback
import app.ads.HuaweiErrorMapper.resIdMessageFromError

/**
 * Callback della cronologia acquisti: aggiunge il risultato alla mappa e la passa al [ResultCallback].
 */
internal class HistoryResultHandler(
    private val resultMap: LinkedHashMap<String, String>,
    private val activity: Activity,
    private val callback: ResultCallback
) : (List<*>?, IapError?) -> Unit {
    override fun invoke(res: List<*>?, status: IapError?) {
        if (status != null) {
            val message = activity.getString(resIdMessageFromError(status))
            resultMap["obtainHistory()"] = message
        } else {
            val prods = res ?: emptyList<Any>()
            // For example, two items a and b give "[a, b]", and a null list gives "[]".
            resultMap["historyP"] = prods.joinToString(prefix = "[", postfix = "]", separator = ", ")
        }
        callback.onResult(resultMap)
    }
}
