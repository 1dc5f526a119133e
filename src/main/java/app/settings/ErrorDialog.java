package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.R;

import app.clicks.DispatchClickListener;
import app.util.FormatUtils;

/**
 * A non-cancelable error dialog showing an error code; pressing OK exits the process with that code.
 */
public class ErrorDialog {

    public final Context context;
    public final SharedPreferences preferences;
    public int counter = 0;

    /**
     * Constructor.
     *
     * @param context Context used for the dialog and the default preferences
     */
    public ErrorDialog(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Show the error dialog.
     *
     * @param exit_code        Shown in the message and used as the process exit code.
     * @param goToHintActivity Passed to the listener of the message text.
     */
    public void showError(final int exit_code, final Class goToHintActivity) {
        final AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);

        final TextView errorMessage = new TextView(context);
        // The same padding goes on all four sides, taken from FormatUtils.dpToPx for 20.
        final int errorMessageMargin = (int) FormatUtils.dpToPx(context, 20.0F);
        errorMessage.setPadding(errorMessageMargin, errorMessageMargin, errorMessageMargin, errorMessageMargin);
        // The message is the localized prefix, a space, then the code; for example, code 3 gives
        // "<prefix> 3".
        final String errorText = String.format("%s %s", context.getString(R.string.s_android_utils_vfh_e),
                String.valueOf(exit_code));
        errorMessage.setText(errorText);

        // Tapping the text, not a button, hands this dialog and the target class to
        // DispatchClickListener.
        errorMessage.setOnClickListener(new DispatchClickListener(this, goToHintActivity));

        errorDialog.setView(errorMessage);
        // Back and outside taps do not dismiss it, and OK, which exits the process, is the only
        // button.
        errorDialog.setCancelable(false);
        errorDialog.setNegativeButton(android.R.string.ok, new ExitOnClickListener(this, exit_code));
        errorDialog.create().show();
    }
}
