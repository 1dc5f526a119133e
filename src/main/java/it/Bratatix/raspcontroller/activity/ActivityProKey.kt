/*
 * Shows one screen whose button, when tapped, runs an ActionClickListener built on this activity,
 * under the butils_ripristina_pro_key title.
 */
package it.Bratatix.raspcontroller.activity

import android.os.Bundle
import android.widget.Button
import it.ettoregallina.raspcontroller.huawei.R
import app.ui.ActionClickListener

class ActivityProKey : BaseActivity() {

    /* Variabili */

    companion object {
        const val ZERO_VALUE = 0
    }

    /* Metodi sovrascritti */

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_key)
        setTitleRes(R.string.butils_ripristina_pro_key)

        findViewById<Button>(R.id.prokey_button).setOnClickListener(ActionClickListener(this))
    }
}
