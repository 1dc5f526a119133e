/*
 * Forwards a click in the process dialog to the process list screen, asking it to kill the process
 * this listener was built for. The kind only sets the boolean passed to killProcess, and what that
 * flag changes is decided by the activity.
 */
package app.listeners;

import android.content.DialogInterface;

import app.ssh.process.ProcessInfo;
import it.Bratatix.raspcontroller.activity.ActivityListaProcessi;

public final class ProcessStateDialogListener implements DialogInterface.OnClickListener {
    public final ActivityListaProcessi activity;
    /**
     * The process is captured when the dialog is built, so the click acts on that object.
     */
    public final ProcessInfo process;
    // 0 passes false to killProcess, any other value passes true
    public final int kind;

    public ProcessStateDialogListener(ActivityListaProcessi activityListaProcessi, ProcessInfo processInfo, int kind) {
        this.kind = kind;
        this.activity = activityListaProcessi;
        this.process = processInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Kind 0 matches the case. Every other value falls through to onForceKillClick.
        switch (this.kind) {
            case 0: {
                ProcessStateDialogListener.onKillClick(this.activity, this.process, dialogInterface, which);
                return;
            }
        }
        ProcessStateDialogListener.onForceKillClick(this.activity, this.process, dialogInterface, which);
    }

    public static final void onKillClick(ActivityListaProcessi activityListaProcessi, ProcessInfo processInfo, DialogInterface dialogInterface, int which) {
        activityListaProcessi.killProcess(processInfo, false);
    }

    public static final void onForceKillClick(ActivityListaProcessi activityListaProcessi, ProcessInfo processInfo, DialogInterface dialogInterface, int which) {
        activityListaProcessi.killProcess(processInfo, true);
    }
}
