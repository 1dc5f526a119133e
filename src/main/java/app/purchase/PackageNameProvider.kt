package app.purchase

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.clicks.DeviceStore
import app.settings.ProLauncher
import it.ettoregallina.raspcontroller.huawei.R

class PackageNameProvider(context: Context) : ProLauncher(context) {

    val packageName: String
        get() = if ("huawei" == "huawei") {
            context.getString(R.string.pkg_rk_h)
        } else {
            context.getString(R.string.pkg_rk)
        }

    override val packageNames get() = arrayOf(
        context.getString(R.string.pkg_rk),
        context.getString(R.string.pkg_rk_h)
    )

    /** I pacchetti chiave pro installati. */
    fun getKeys(): Array<String> = packageNames.filter {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }.toTypedArray()

    /**
     * Chiede all'app chiave [key] di impostare lo stato della sua icona (extra "stato_icona"); la
     * risposta torna come risultato di RICHIESTA_RIAVVIO_APP (1) con "key_stato_icona".
     */
    fun setStatus(key: String, status: Int) {
        val intent = Intent()
        intent.component = ComponentName(key, "${packageNames.first()}.MainActivityPro")
        intent.putExtra("request_code", 1)
        intent.putExtra("stato_icona", status)
        try {
            (context as? Activity)?.startActivityForResult(intent, 1)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /** Riporta l'icona di ogni chiave pro allo stato iniziale (visibile). */
    fun resetStatus() {
        for (key in getKeys()) setStatus(key, 0)
    }

    fun launchPackage() {
        DeviceStore(context).openStoreListing(packageName)
    }
}
