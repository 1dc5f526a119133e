/*
 * Handles clicks on the password dialogs, choosing behavior by action code: 0 resets the stored
 * "cookie_pwd" value and finishes the task, 1 shows a confirmation, 2 wipes app data and restarts,
 * and any other code reopens the password dialog. Each listener builds the next ones with the same
 * PasswordManager, so the dialogs chain.
 */
package app.purchase;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import app.util.PackageUtils;
import it.ettoregallina.raspcontroller.huawei.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    // Selects which dialog button this listener handles.
    public final int action;
    public final PasswordManager owner;

    public DialogClickListener(PasswordManager passwordManager, int action) {
        this.action = action;
        this.owner = passwordManager;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        PasswordManager passwordManager = this.owner;
        switch (this.action) {
            case 0:
                passwordManager.getPrefs().edit().putLong("cookie_pwd", 0L).apply();
                ActivityCompat.finishAffinity(passwordManager.getActivity());
                return;
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(passwordManager.getActivity());
                builder.setTitle(R.string.attenzione);
                builder.setMessage(R.string.reset_app_password_dimenticata);
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener(passwordManager, 2));
                builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(passwordManager, 3));
                // Not cancelable, so the user must choose OK (action 2, wipe) or Cancel (action 3,
                // which falls to default and reopens the password dialog).
                builder.setCancelable(false);
                builder.create().show();
                return;
            case 2:
                PackageUtils util = new PackageUtils(passwordManager.getActivity());
                // Data is cleared before the restart so the app comes back with no stored state.
                util.clearAppData();
                util.restartApp();
                return;
            default:
                passwordManager.showPasswordDialog();
                return;
        }
    }
}
