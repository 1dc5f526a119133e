/*
 * Handles the two exit choices of the shell screen's dialog. Both finish the activity, but only
 * kind 0 first asks the shell service to stop; any other kind sends no stop request.
 */
package app.listeners;

import android.content.DialogInterface;

import it.Bratatix.raspcontroller.activity.ActivityShell;
import it.Bratatix.raspcontroller.ssh.shell.ShellService;

public final class ShellExitDialogListener implements DialogInterface.OnClickListener {
    public final ActivityShell activity;
    // 0 stops the shell service before closing, any other value only closes
    public final int kind;

    public ShellExitDialogListener(ActivityShell activityShell, int kind) {
        this.kind = kind;
        this.activity = activityShell;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                ShellExitDialogListener.stopAndFinish(this.activity, dialogInterface, which);
                return;
            }
        }
        ShellExitDialogListener.finishOnly(this.activity, dialogInterface, which);
    }

    public static final void stopAndFinish(ActivityShell activityShell, DialogInterface dialogInterface, int which) {
        // The stop request goes out before finish, while the activity can still serve as its
        // context.
        ShellService.Companion.requestStop(activityShell);
        activityShell.finish();
    }

    public static final void finishOnly(ActivityShell activityShell, DialogInterface dialogInterface, int which) {
        activityShell.finish();
    }
}
