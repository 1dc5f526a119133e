package kotlinx.android.synthetic.main.activity_dht

import android.app.Activity
import android.view.View
import android.widget.Spinner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.BottomBar
import it.Bratatix.raspcontroller.views.GaugeView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R

// Viste del layout activity_dht, come le generava il plugin Kotlin Android Extensions

val Activity.wait_view: WaitView get() = findViewById(R.id.wait_view)
val Activity.swipe_container: SwipeRefreshLayout get() = findViewById(R.id.swipe_container)
val Activity.bar_dispositivo: BarDispositivo get() = findViewById(R.id.bar_dispositivo)
val Activity.gpioSpinner: Spinner get() = findViewById(R.id.gpioSpinner)
val Activity.sensoreSpinner: Spinner get() = findViewById(R.id.sensoreSpinner)
val Activity.bottombar: BottomBar get() = findViewById(R.id.bottombar)
val Activity.piedinature_button: View get() = findViewById(R.id.piedinature_button)
val Activity.gauge_temperatura: GaugeView get() = findViewById(R.id.gauge_temperatura)
val Activity.gauge_umidita: GaugeView get() = findViewById(R.id.gauge_umidita)
