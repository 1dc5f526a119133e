/*
 * Reacts to the shared SSH session going down while the shell screen is open. It drops and
 * disconnects the session kept in ShellHolder.shared, tells the user, hides the shell and asks the
 * shell service to stop.
 */
package app.listeners;

import it.Bratatix.raspcontroller.activity.ActivityShell;
import it.Bratatix.raspcontroller.ssh.shell.ShellService;
import it.ettoregallina.raspcontroller.huawei.R;

import app.terminal.ColorSchemePicker;
import app.session.SshSession;
import app.shell.ShellHolder;
import jackpal.androidterm.emulatorview.EmulatorView;

public final class SessionDownListener
implements EmulatorView.g_2,
ColorSchemePicker.ColorSchemeSelectListener,
SshSession.SessionListener {
    public final ActivityShell activity;

    public SessionDownListener(ActivityShell activityShell, int n) {
        this.activity = activityShell;
    }

    @Override
    public void onSessionClosed(SshSession sshSession) {
        SessionDownListener.handleSessionClosed(this.activity);
    }

    public static final void handleSessionClosed(ActivityShell activityShell) {
        // release the shared session before telling the user and stopping the service
        SshSession sshSession = ShellHolder.shared;
        if (sshSession != null) {
            sshSession.listener = null;
        }
        if (sshSession != null) {
            sshSession.disconnect();
        }
        // Setting the shared field to null makes later readers of ShellHolder.shared see no
        // session. A session that is already null skips both calls above but still reaches this
        // step and the ones below.
        ShellHolder.shared = null;
        activityShell.showErrorDialog(R.string.attenzione, R.string.session_is_down);
        activityShell.setShellVisible(false);
        ShellService.Companion.requestStop(activityShell);
    }
}
