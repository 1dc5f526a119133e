// Stand-in for the code the Kotlin Android Extensions plugin generated for layout activity_config_widget_base.
package kotlinx.android.synthetic.main.activity_config_widget_base

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import it.Bratatix.raspcontroller.views.DevicePicker
import it.ettoregallina.raspcontroller.huawei.R

val Activity.view_device_picker: DevicePicker get() = findViewById(R.id.view_device_picker)
val Activity.edittext_nome_widget: EditText get() = findViewById(R.id.edittext_nome_widget)
val Activity.textview_dispositivi: TextView get() = findViewById(R.id.textview_dispositivi)
val Activity.button_crea: Button get() = findViewById(R.id.button_crea)
