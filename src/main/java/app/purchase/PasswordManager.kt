/*
 * Stores one app password in the default shared preferences as Base64 of its trimmed UTF-8 bytes,
 * and checks entered text against it. A long stored under COOKIE_PSW records the cookie state.
 * Saving a password, or checking one successfully, writes -1 there, which getCookieState reports
 * as expired. The dialog methods build alert dialogs whose buttons call back into this manager
 * through listeners. The dialog field holds the last password dialog so that a second one is not
 * opened while it is still visible.
 */
package app.purchase

import android.app.Activity
import android.preference.PreferenceManager
import android.util.Base64
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.listeners.ConfirmDialogClickListener
import app.util.ClickAction
import it.ettoregallina.raspcontroller.huawei.R
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class PasswordManager(val activity: Activity) {

    val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

    var dialog: AlertDialog? = null

    fun checkPassword(password: String?): Boolean {
        var result = false
        // Returns false when no text was entered or no password is stored. Otherwise it trims the
        // entered text and compares it with the decoded stored value.
        if (password == null) return false
        val psw = prefs.getString(PWD_APP, null) ?: return false
        val decoded = Base64.decode(psw, 0)
        try {
            val tempPsw = String(decoded, charset = Charset.forName("UTF-8"))
            if (password.trim() == tempPsw) {
                result = true
                // A successful check sets the cookie to -1, the expired state.
                invalidateCookie()
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return result
    }

    fun getCookieState(): Int {
        val cookie = prefs.getLong(COOKIE_PSW, 0)
        if (cookie != 0L) {
            if (cookie == -1L) return STATE_COOKIE_EXPIRE
            // Any other non-zero cookie is read as a millisecond time. With COOKIE_TIME at 5000, a
            // cookie set 3000 ms ago is valid and one set 6000 ms ago is not. A missing or zero
            // cookie falls through to STATE_COOKIE_NULL.
            return if (System.currentTimeMillis() - cookie < COOKIE_TIME) STATE_COOKIE_VALID else STATE_COOKIE_NOT_VALID
        }
        return STATE_COOKIE_NULL
    }

    fun hasPassword(): Boolean {
        val psw = prefs.getString(PWD_APP, null)
        return psw != null && psw.trim().isNotEmpty()
    }

    fun invalidateCookie() {
        prefs.edit().putLong(COOKIE_PSW, -1).apply()
    }

    fun savePassword(psw: String?, confermaPsw: String?): Boolean {
        var result = false
        // The confirmation is compared before trimming, so "abc " and "abc" do not match, although
        // only the trimmed text is saved.
        if (psw == null || psw != confermaPsw || psw.trim().isEmpty()) return false
        try {
            val encodeValue = Base64.encodeToString(psw.trim().toByteArray(Charset.forName("UTF-8")), 0).trim()
            prefs.edit().putString(PWD_APP, encodeValue).apply()
            invalidateCookie()
            result = true
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return result
    }

    fun showInvalidPasswordDialog(reopenPasswordDialog: Boolean) {
        AlertDialog.Builder(activity).run {
            setTitle(R.string.attenzione)
            setMessage(R.string.password_non_valida)
            setPositiveButton(android.R.string.ok, ConfirmDialogClickListener(reopenPasswordDialog, this@PasswordManager))
            setCancelable(false)
            create()
        }.show()
    }

    fun showPasswordDialog() {
        AlertDialog.Builder(activity).run {
            setTitle(R.string.password_app)
            LayoutInflater.from(activity).inflate(R.layout.dialog_inserisci_password, null).run {
                setView(this)
                findViewById<EditText>(R.id.passwordEditText).let { passwordEditText ->
                    setPositiveButton(android.R.string.ok, ClickAction(this@PasswordManager, passwordEditText))
                }
            }
            setNegativeButton(android.R.string.cancel, DialogClickListener(this@PasswordManager, 0))
            setNeutralButton(R.string.password_dimenticata, DialogClickListener(this@PasswordManager, 1))
            setCancelable(false)
            // A new dialog is created and shown only if none exists yet or the previous one is no
            // longer showing.
            if (dialog == null) {
                dialog = create()
                dialog?.show()
            } else {
                if (!dialog!!.isShowing) {
                    dialog = create()
                    dialog?.show()
                }
            }
        }
    }

    companion object {
        const val STATE_COOKIE_EXPIRE = 1
        const val STATE_COOKIE_VALID = 2
        const val STATE_COOKIE_NOT_VALID = 3
        const val STATE_COOKIE_NULL = 3
        /**
         * Milliseconds, used by getCookieState.
         */
        const val COOKIE_TIME = 5000L
        const val COOKIE_PSW = "cookie_pwd"
        const val PWD_APP = "pwd_app"
    }
}
