package app.listeners

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import it.Bratatix.raspcontroller.activity.BaseActivity
import it.ettoregallina.raspcontroller.huawei.R

/**
 * Base for widget configuration screens, which close at once when launched without a widget id.
 */
abstract class WidgetConfigActivity : BaseActivity() {

    /** Id of the widget being configured, read from the launching intent. */
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setActivityTitle(R.string.configurazione_widget)
        // Set first, so backing out or finishing early tells the host not to add the widget.
        setResult(RESULT_CANCELED)

        intent.extras?.let {
            appWidgetId = it.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not end onCreate, so subclass code after super.onCreate still runs.
            finish()
        }
    }

    /** Returns RESULT_OK carrying [appWidgetId] and closes the screen. */
    fun finishConfiguration() {
        val result = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(RESULT_OK, result)
        finish()
    }

    /** Run 500 ms after onCreate: puts the cursor in the widget name field and opens the keyboard. */
    fun completeConfiguration() {
        val nameField = findViewById<View>(R.id.edittext_nome_widget) ?: return
        nameField.requestFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT)
    }

}
