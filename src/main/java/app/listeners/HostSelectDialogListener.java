package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.contextmenu.HostInfo;
import it.Bratatix.raspcontroller.activity.ActivityCercaIp;

/**
 * Hands the chosen host back to the activity that started ActivityCercaIp, then closes this
 * screen.
 */
public final class HostSelectDialogListener implements DialogInterface.OnClickListener {
    public final ActivityCercaIp activity;
    public final HostInfo host;
    // 0 returns the host's FQDN, any other value its IP address
    public final int kind;

    public HostSelectDialogListener(ActivityCercaIp activityCercaIp, HostInfo hostInfo, int n) {
        this.kind = n;
        this.activity = activityCercaIp;
        this.host = hostInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.kind) {
            case 0: {
                HostSelectDialogListener.selectAddress(this.activity, this.host, dialogInterface, n);
                return;
            }
        }
        HostSelectDialogListener.selectIpAddress(this.activity, this.host, dialogInterface, n);
    }

    /**
     * Both variants write the same two extra keys, so the caller reads the result the same way
     * whichever address was picked.
     */
    public static final void selectIpAddress(ActivityCercaIp activityCercaIp, HostInfo hostInfo, DialogInterface dialogInterface, int n) {
        String string2 = hostInfo.name;
        String string3 = hostInfo.ipAddress;
        Intent intent = new Intent();
        intent.putExtra("host_name", string2);
        intent.putExtra("host_address", string3);
        // -1 is Activity.RESULT_OK. setResult has to come before finish, or the caller may not
        // receive the intent.
        activityCercaIp.setResult(-1, intent);
        activityCercaIp.finish();
    }

    public static final void selectAddress(ActivityCercaIp activityCercaIp, HostInfo hostInfo, DialogInterface dialogInterface, int n) {
        String string2 = hostInfo.name;
        String string3 = hostInfo.fqdn;
        Intent intent = new Intent();
        intent.putExtra("host_name", string2);
        intent.putExtra("host_address", string3);
        activityCercaIp.setResult(-1, intent);
        activityCercaIp.finish();
    }
}
