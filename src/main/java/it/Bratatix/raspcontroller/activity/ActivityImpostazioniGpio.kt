/*
 * Edits the per-pin settings of the device named by the "nome_dispositivo" extra. onCreate loads
 * the pins from GpioConfigStore and shows them in a grid through GpioSettingsAdapter, which
 * receives the same list. onPause writes that list back as a JSON array into configPrefs, keyed by
 * the store's device name. The grid has two columns on a tablet in landscape and one otherwise,
 * and the count is recomputed on each configuration change.
 */
package it.Bratatix.raspcontroller.activity

import android.content.res.Configuration
import android.os.Bundle
import android.widget.GridView
import app.gpio.GpioConfigStore
import app.gpio.GpioPin
import app.gpio.GpioSettingsAdapter
import app.util.ScreenUtils
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.ettoregallina.raspcontroller.huawei.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ActivityImpostazioniGpio : BaseActivity() {
    private lateinit var listaGpioManager: GpioConfigStore
    private lateinit var listaGpio: List<GpioPin>

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        findViewById<GridView>(R.id.gridview).numColumns = if (ScreenUtils.isTabletLandscape(this)) 2 else 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impostazioni_gpio)
        setActivityTitle(R.string.impostazioni_gpio)

        val nomeDispositivo: String = intent.getStringExtra("nome_dispositivo") ?: ""
        supportActionBar?.elevation = 0f

        val bar = findViewById<BarDispositivo>(R.id.bar_dispositivo)
        bar.nomeDispositivo = nomeDispositivo

        listaGpioManager = GpioConfigStore(this, nomeDispositivo)
        listaGpio = listaGpioManager.loadGpios()

        findViewById<GridView>(R.id.gridview).numColumns = if (ScreenUtils.isTabletLandscape(this)) 2 else 1
        findViewById<GridView>(R.id.gridview).adapter = GpioSettingsAdapter(this, listaGpio)
    }

    /**
     * Saving on every pause keeps edits stored even if the activity is later killed without being
     * destroyed normally.
     */
    override fun onPause() {
        super.onPause()
        val lista = JSONArray()
        for (g in listaGpio) {
            // Each pin becomes one object with six keys, for example
            // {"num":21,"nome_assegnato":"","abilitato":true,...}. The array keeps the order of
            // listaGpio.
            var obj: JSONObject?
            try {
                obj = JSONObject()
                obj.put("num", g.number)
                // A null custom name is stored as an empty string, not omitted.
                obj.put("nome_assegnato", g.customName.orEmpty())
                obj.put("abilitato", g.enabled)
                obj.put("impulsivo", g.pulse)
                obj.put("inverso", g.inverse)
                obj.put("durata_impulso", g.pulseDuration)
            } catch (exception: JSONException) {
                obj = null
                exception.printStackTrace()
            }
            lista.put(obj)
        }

        listaGpioManager.configPrefs.edit()
            .putString(listaGpioManager.nomeDispositivo, lista.toString())
            .apply()
    }

    companion object
}
