// Stand-in for the code the Kotlin Android Extensions plugin generated for layout activity_lista_processi.
package kotlinx.android.synthetic.main.activity_lista_processi

import android.app.Activity
import android.view.View
import android.widget.ListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.Bratatix.raspcontroller.views.BarDispositivo
import it.Bratatix.raspcontroller.views.CellaIntestazioneProcessiView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R

val Activity.swipe_container: SwipeRefreshLayout get() = findViewById(R.id.swipe_container)
val Activity.bar_dispositivo: BarDispositivo get() = findViewById(R.id.bar_dispositivo)
val Activity.pid_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.pid_intestazione)
val Activity.user_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.user_intestazione)
val Activity.pr_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.pr_intestazione)
val Activity.ni_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.ni_intestazione)
val Activity.virt_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.virt_intestazione)
val Activity.res_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.res_intestazione)
val Activity.shr_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.shr_intestazione)
val Activity.s_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.s_intestazione)
val Activity.cpu_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.cpu_intestazione)
val Activity.mem_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.mem_intestazione)
val Activity.time_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.time_intestazione)
val Activity.command_intestazione: CellaIntestazioneProcessiView get() = findViewById(R.id.command_intestazione)
val Activity.listview: ListView get() = findViewById(R.id.listview)
val Activity.wait_view: WaitView get() = findViewById(R.id.wait_view)
val Activity.processes_view: View get() = findViewById(R.id.processes_view)
val Activity.empty_view: View get() = findViewById(R.id.empty_view)
