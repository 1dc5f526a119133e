package ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the library screens started by the app. The caller passes its theme in the extra
 * "res_id_theme"; without it the manifest theme stays.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = intent.getIntExtra("res_id_theme", 0)
        if (theme != 0) setTheme(theme)
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
