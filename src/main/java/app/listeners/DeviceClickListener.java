/*
 * Handles the buttons of the device form, picking the action from the kind given at construction.
 * Two actions start screens for a result, the host search and the key file pick, and each uses its
 * own request code read from the activity so the returned data can be told apart. connect reads
 * the form into a device, replaces the activity's stored SSH task with a new one and shows the
 * wait view. expandKey and collapseKey toggle the key field's height and the matching icons, and
 * the remaining kinds open web guides.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.terminal.ToastUtils;
import app.contextmenu.Device;
import app.sftp.HostKeyStore;
import app.sftp.SshConnectTask;
import app.ui.ToastFactory;
import it.Bratatix.raspcontroller.activity.ActivityCercaIp;
import it.Bratatix.raspcontroller.activity.ActivityDispositivo;
import it.ettoregallina.raspcontroller.huawei.R;

/**
 * Keeps no state beyond the activity and the kind. Everything it changes, such as the SSH task and
 * the form views, lives in the activity.
 */
public final class DeviceClickListener implements View.OnClickListener {
    public final ActivityDispositivo activity;
    // selects which button of the device screen was clicked
    public final int kind;

    public DeviceClickListener(ActivityDispositivo activityDispositivo, int kind) {
        this.kind = kind;
        this.activity = activityDispositivo;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 5 each have a case. Any other value, such as 6, reaches openRsaGuide after
        // the switch.
        switch (this.kind) {
            case 5: {
                DeviceClickListener.openConfigurationGuide(this.activity, view);
                return;
            }
            case 4: {
                DeviceClickListener.connect(this.activity, view);
                return;
            }
            case 3: {
                DeviceClickListener.collapseKey(this.activity, view);
                return;
            }
            case 2: {
                DeviceClickListener.expandKey(this.activity, view);
                return;
            }
            case 1: {
                DeviceClickListener.pickKeyFile(this.activity, view);
                return;
            }
            case 0: {
                DeviceClickListener.searchIp(this.activity, view);
                return;
            }
        }
        DeviceClickListener.openRsaGuide(this.activity, view);
    }

    /**
     * Shows the key field at maxKeyLength lines and swaps the expand icon for the collapse icon; 8
     * is View.GONE and 0 View.VISIBLE.
     */
    public static final void expandKey(ActivityDispositivo activityDispositivo, View view) {
        ((EditText)activityDispositivo.findViewById(R.id.chiaveEditText)).setMaxLines(activityDispositivo.getMaxKeyLength());
        ((ImageView)activityDispositivo.findViewById(R.id.expand_key_imageview)).setVisibility(8);
        ((ImageView)activityDispositivo.findViewById(R.id.collapse_key_imageview)).setVisibility(0);
    }

    public static final void searchIp(ActivityDispositivo activityDispositivo, View view) {
        // The result returns under hostRequestCode, which keeps it apart from the key file pick
        // that uses keyFileRequestCode.
        activityDispositivo.startActivityForResult(new Intent(activityDispositivo, ActivityCercaIp.class), activityDispositivo.getHostRequestCode());
    }

    /**
     * Inverse of expandKey: limits the key field to maxKeyLines and shows the expand icon
     * again.
     */
    public static final void collapseKey(ActivityDispositivo activityDispositivo, View view) {
        ((EditText)activityDispositivo.findViewById(R.id.chiaveEditText)).setMaxLines(activityDispositivo.getMaxKeyLines());
        ((ImageView)activityDispositivo.findViewById(R.id.expand_key_imageview)).setVisibility(0);
        ((ImageView)activityDispositivo.findViewById(R.id.collapse_key_imageview)).setVisibility(8);
    }

    public static final void connect(ActivityDispositivo activityDispositivo, View view) {
        // A null device means the input could not be used, and no connection starts.
        Device device = activityDispositivo.getDeviceFromForm();
        if (device != null) {
            // detach and cancel any connection still running before starting a new one
            SshConnectTask sshConnectTask = activityDispositivo.getSshTask();
            // The stored task is read once, so both checks act on the same instance. Its listener
            // is cleared first, and only then is it cancelled with true.
            if (sshConnectTask != null) {
                sshConnectTask.setListener(null);
            }
            if (sshConnectTask != null) {
                sshConnectTask.cancel(true);
            }
            // Each click starts a new task with the stored host keys; its result handler is bound to
            // the device read just above.
            SshConnectTask sshConnectTask2 = new SshConnectTask(activityDispositivo, device, new HostKeyStore(activityDispositivo).loadHostKeys(), new DeviceConnectionCallback(activityDispositivo, device));
            // The task is started before it is stored in the activity, so the next click finds it
            // through getSshTask and can cancel it.
            sshConnectTask2.execute(new Void[0]);
            activityDispositivo.setSshTask(sshConnectTask2);
            // The wait view is shown only once a task is running. A null device skips this along
            // with every other step.
            activityDispositivo.setWaitViewVisible(true);
        }
    }

    public static final void openConfigurationGuide(ActivityDispositivo activityDispositivo, View view) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.developer.example/android_apps/raspcontroller/raspberrypi_configuration_for_raspcontroller/"));
        try {
            // Any exception from starting the browser becomes a toast. ActivityNotFoundException
            // is caught first so that a missing browser gets its own message.
            activityDispositivo.startActivity(intent);
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            ToastFactory.makeText(activityDispositivo, "Browser not found", 0).show();
        }
        catch (Exception exception) {
            ToastFactory.makeText(activityDispositivo, "Browser error", 0).show();
        }
    }

    public static final void pickKeyFile(ActivityDispositivo activityDispositivo, View view) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        // Only ActivityNotFoundException is caught here, so any other exception from
        // startActivityForResult reaches the caller, unlike in the browser actions.
        try {
            activityDispositivo.startActivityForResult(intent, activityDispositivo.getKeyFileRequestCode());
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            ToastUtils.makeTextToast(activityDispositivo, "File management activity not found", 1).show();
        }
    }

    public static final void openRsaGuide(ActivityDispositivo activityDispositivo, View view) {
        // Same pattern as openConfigurationGuide, with a different guide page.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.developer.example/android_apps/raspcontroller/rsa/"));
        try {
            activityDispositivo.startActivity(intent);
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            ToastFactory.makeText(activityDispositivo, "Browser not found", 0).show();
        }
        catch (Exception exception) {
            ToastFactory.makeText(activityDispositivo, "Browser error", 0).show();
        }
    }
}
