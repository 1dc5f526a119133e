/*
 * Handles a dialog button press by ending the whole process with the exit code given at
 * construction, whichever button was pressed.
 */
package app.settings;

import android.content.DialogInterface;

public final class ExitOnClickListener implements DialogInterface.OnClickListener {
    public final ErrorDialog owner;
    public final int exitCode;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ErrorDialog owner = this.owner;
        int exitCode = this.exitCode;
        owner.context.getPackageManager();
        System.exit(exitCode);
    }

    public ExitOnClickListener(ErrorDialog owner, int exitCode) {
        this.owner = owner;
        this.exitCode = exitCode;
    }
}
