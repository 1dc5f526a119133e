package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.purchase.ProManager

/**
 * Base of the app's activities: title helpers, message dialogs, default preferences and the
 * open/closed state of the activity.
 */
open class BaseActivity : AppCompatActivity() {

    /** The activity while it is open; null once it is destroyed. */
    var activityContext: Context? = null
    var isActivityClosed = false

    /** Marks the activity as open. Called from onCreate. */
    fun markOpen() {
        activityContext = this
        isActivityClosed = false
    }

    /** Default shared preferences of the app. */
    fun getDefaultPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

    val preferenceStore: SharedPreferences?
        get() = getDefaultPreferences()

    /** Dialog with a title and a text message. */
    fun showMessageDialog(titleRes: Int, message: String?) {
        if (isActivityClosed || isFinishing) return
        AlertDialog.Builder(this)
            .setTitle(titleRes)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showMessageDialog(titleRes: Int, messageRes: Int) = showMessageDialog(titleRes, getString(messageRes))

    fun showErrorDialog(titleRes: Int, message: String?) = showMessageDialog(titleRes, message)

    fun showErrorDialog(titleRes: Int, messageRes: Int) = showMessageDialog(titleRes, getString(messageRes))

    fun setActivityTitle(titleRes: Int) {
        supportActionBar?.setTitle(titleRes) ?: setTitle(titleRes)
    }

    fun setActivityTitle(title: String?) {
        val bar = supportActionBar
        if (bar != null) bar.title = title else setTitle(title)
    }

    fun setToolbarTitle(titleRes: Int) = setActivityTitle(titleRes)

    fun setTitleRes(titleRes: Int) = setActivityTitle(titleRes)

    /** Closes the soft keyboard opened for the focused view. */
    fun hideKeyboard() {
        val view = currentFocus ?: window.decorView
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Gives the view the focus and opens the soft keyboard for it. */
    fun mostraTastiera(view: View) {
        view.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun isPremiumVersion(): Boolean = ProManager.getInstance(this).isPro()

    override fun onDestroy() {
        isActivityClosed = true
        activityContext = null
        super.onDestroy()
    }
}
