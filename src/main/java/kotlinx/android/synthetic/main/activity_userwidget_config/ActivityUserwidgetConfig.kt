// Stand-in for the code the Kotlin Android Extensions plugin generated for layout activity_userwidget_config.
package kotlinx.android.synthetic.main.activity_userwidget_config

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.ettoregallina.raspcontroller.huawei.R

val Activity.config_results_layout: LinearLayout get() = findViewById(R.id.config_results_layout)
val Activity.nome_edittext: EditText get() = findViewById(R.id.nome_edittext)
val Activity.comando_edittext: EditText get() = findViewById(R.id.comando_edittext)
val Activity.delay_edittext: EditText get() = findViewById(R.id.delay_edittext)
val Activity.autostart_checkbox: CheckBox get() = findViewById(R.id.autostart_checkbox)
val Activity.ricorsivo_checkbox: CheckBox get() = findViewById(R.id.ricorsivo_checkbox)
val Activity.delay_textview: TextView get() = findViewById(R.id.delay_textview)
val Activity.fab_salva: FloatingActionButton get() = findViewById(R.id.fab_salva)
val Activity.scrollview: NestedScrollView get() = findViewById(R.id.scrollview)
