package kotlinx.android.synthetic.main.activity_ds18b20

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.BottomBar
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R

// Viste del layout activity_ds18b20, come le generava il plugin Kotlin Android Extensions

val Activity.swipe_container: SwipeRefreshLayout get() = findViewById(R.id.swipe_container)
val Activity.empty_view: View get() = findViewById(R.id.empty_view)
val Activity.layout_temperature: ViewGroup get() = findViewById(R.id.layout_temperature)
val Activity.wait_view: WaitView get() = findViewById(R.id.wait_view)
val Activity.bar_dispositivo: BarDispositivo get() = findViewById(R.id.bar_dispositivo)
val Activity.bottombar: BottomBar get() = findViewById(R.id.bottombar)
val Activity.piedinature_button: View get() = findViewById(R.id.piedinature_button)
val Activity.help_button: View get() = findViewById(R.id.help_button)
