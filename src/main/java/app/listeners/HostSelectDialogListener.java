/*
 * Finishes the host search screen with the host the user picked in a dialog, sending it back to
 * the screen that started the search. The kind chooses which address goes back. Both paths fill
 * the same two extras, so the receiver reads host_name and host_address the same way whichever
 * button was used.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.contextmenu.HostInfo;
import it.Bratatix.raspcontroller.activity.ActivityCercaIp;

public final class HostSelectDialogListener implements DialogInterface.OnClickListener {
    public final ActivityCercaIp activity;
    public final HostInfo host;
    // 0 returns the host's FQDN, any other value its IP address
    public final int kind;

    public HostSelectDialogListener(ActivityCercaIp activityCercaIp, HostInfo hostInfo, int kind) {
        this.kind = kind;
        this.activity = activityCercaIp;
        this.host = hostInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                HostSelectDialogListener.selectAddress(this.activity, this.host, dialogInterface, which);
                return;
            }
        }
        HostSelectDialogListener.selectIpAddress(this.activity, this.host, dialogInterface, which);
    }

    public static final void selectIpAddress(ActivityCercaIp activityCercaIp, HostInfo hostInfo, DialogInterface dialogInterface, int which) {
        String name = hostInfo.name;
        String address = hostInfo.ipAddress;
        Intent intent = new Intent();
        intent.putExtra("host_name", name);
        intent.putExtra("host_address", address);
        // -1 is Activity.RESULT_OK. The result is set before finish so it is part of what the
        // caller receives.
        activityCercaIp.setResult(-1, intent);
        activityCercaIp.finish();
    }

    public static final void selectAddress(ActivityCercaIp activityCercaIp, HostInfo hostInfo, DialogInterface dialogInterface, int which) {
        String name = hostInfo.name;
        // Only the address source differs from selectIpAddress: here the FQDN is sent under
        // host_address.
        String address = hostInfo.fqdn;
        Intent intent = new Intent();
        intent.putExtra("host_name", name);
        intent.putExtra("host_address", address);
        activityCercaIp.setResult(-1, intent);
        activityCercaIp.finish();
    }
}
