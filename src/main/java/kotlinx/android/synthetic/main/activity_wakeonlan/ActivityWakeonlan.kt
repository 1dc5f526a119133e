// Stand-in for the code the Kotlin Android Extensions plugin generated for layout activity_wakeonlan.
package kotlinx.android.synthetic.main.activity_wakeonlan

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R

val Activity.wait_view: WaitView get() = findViewById(R.id.wait_view)
val Activity.layoutListaPc: LinearLayout get() = findViewById(R.id.layoutListaPc)
val Activity.empty_view: View get() = findViewById(R.id.empty_view)
val Activity.aggiungiButton: FloatingActionButton get() = findViewById(R.id.aggiungiButton)
val Activity.bar_dispositivo: BarDispositivo get() = findViewById(R.id.bar_dispositivo)
val Activity.scrollview: NestedScrollView get() = findViewById(R.id.scrollview)
