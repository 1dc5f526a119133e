package info

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import it.Bratatix.debugutilsx.ActivityInfoDevice
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Esegue un comando della riga di comando di debug: "info" apre la schermata di diagnostica con
 * i dati raccolti; ogni altro comando non è valido.
 */
class InfoBuilder(private val activity: Activity, private val appData: AppData) {
    var themeResId = 0

    fun execute(command: String) {
        when (command.trim().lowercase()) {
            "info" -> {
                val intent = Intent(activity, ActivityInfoDevice::class.java)
                intent.putExtra("res_id_theme", themeResId)
                intent.putExtra("bundle_dati_applicazione", appData)
                activity.startActivity(intent)
            }
            else -> Toast.makeText(activity, R.string.comando_non_valido, Toast.LENGTH_LONG).show()
        }
    }
}
