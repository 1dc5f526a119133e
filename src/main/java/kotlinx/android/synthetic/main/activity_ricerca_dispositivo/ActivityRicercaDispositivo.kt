package kotlinx.android.synthetic.main.activity_ricerca_dispositivo

import android.app.Activity
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import it.Bratatix.raspcontroller.views.EmptyView
import it.ettoregallina.raspcontroller.huawei.R

val Activity.recyclerview: RecyclerView get() = findViewById(R.id.recyclerview)
val Activity.empty_view: EmptyView get() = findViewById(R.id.empty_view)
val Activity.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
val Activity.swipe_layout: SwipeRefreshLayout get() = findViewById(R.id.swipe_layout)
