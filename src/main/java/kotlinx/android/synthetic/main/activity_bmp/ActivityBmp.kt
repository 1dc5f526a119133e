package kotlinx.android.synthetic.main.activity_bmp

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.BottomBar
import it.Bratatix.raspcontroller.views.GaugeView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R

// Viste del layout activity_bmp, come le generava il plugin Kotlin Android Extensions

val Activity.swipe_container: SwipeRefreshLayout get() = findViewById(R.id.swipe_container)
val Activity.pressione_liv_mare_edittext: EditText get() = findViewById(R.id.pressione_liv_mare_edittext)
val Activity.bar_dispositivo: BarDispositivo get() = findViewById(R.id.bar_dispositivo)
val Activity.bottombar: BottomBar get() = findViewById(R.id.bottombar)
val Activity.piedinature_button: View get() = findViewById(R.id.piedinature_button)
val Activity.help_button: View get() = findViewById(R.id.help_button)
val Activity.wait_view: WaitView get() = findViewById(R.id.wait_view)
val Activity.indirizzo_spinner: Spinner get() = findViewById(R.id.indirizzo_spinner)
val Activity.umidita_cardview: View get() = findViewById(R.id.umidita_cardview)
val Activity.textViewNome: TextView get() = findViewById(R.id.textViewNome)
val Activity.progressNome: View get() = findViewById(R.id.progressNome)
val Activity.gauge_temperatura: GaugeView get() = findViewById(R.id.gauge_temperatura)
val Activity.gauge_pressione: GaugeView get() = findViewById(R.id.gauge_pressione)
val Activity.gauge_altitudine: GaugeView get() = findViewById(R.id.gauge_altitudine)
val Activity.gauge_umidita: GaugeView get() = findViewById(R.id.gauge_umidita)
