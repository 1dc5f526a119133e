package ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Plain base for screens that need none of the app's BaseActivity behaviour (the splash).
 */
open class GeneralActivity : AppCompatActivity()
