package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.terminal.ToastUtils;
import app.contextmenu.Device;
import app.sftp.SshConnectTask;
import app.ui.ToastFactory;
import it.Bratatix.raspcontroller.activity.ActivityCercaIp;
import it.Bratatix.raspcontroller.activity.ActivityDispositivo;
import it.ettoregallina.raspcontroller.huawei.R;

/**
 * One listener serves the device screen buttons. Kinds 0 to 5 are matched; any other value opens
 * the RSA guide.
 */
public final class DeviceClickListener implements View.OnClickListener {
    public final ActivityDispositivo activity;
    // selects which button of the device screen was clicked
    public final int kind;

    public DeviceClickListener(ActivityDispositivo activityDispositivo, int n) {
        this.kind = n;
        this.activity = activityDispositivo;
    }

    @Override
    public final void onClick(View view) {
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
        // Any kind not matched above, including negatives, ends here.
        DeviceClickListener.openRsaGuide(this.activity, view);
    }

    /**
     * Shows the key field at expandedMaxLines and swaps the expand icon for the collapse icon; 8
     * is View.GONE and 0 View.VISIBLE.
     */
    public static final void expandKey(ActivityDispositivo activityDispositivo, View view) {
        ((EditText)activityDispositivo.findViewById(R.id.chiaveEditText)).setMaxLines(activityDispositivo.expandedMaxLines);
        ((ImageView)activityDispositivo.findViewById(R.id.expand_key_imageview)).setVisibility(8);
        ((ImageView)activityDispositivo.findViewById(R.id.collapse_key_imageview)).setVisibility(0);
    }

    public static final void searchIp(ActivityDispositivo activityDispositivo, View view) {
        // The result returns under cercaIpRequestCode, which keeps it apart from the key file pick
        // that uses fileRequestCode.
        activityDispositivo.startActivityForResult(new Intent(activityDispositivo, ActivityCercaIp.class), activityDispositivo.cercaIpRequestCode);
    }

    /**
     * Inverse of expandKey: limits the key field to collapsedMaxLines and shows the expand icon
     * again.
     */
    public static final void collapseKey(ActivityDispositivo activityDispositivo, View view) {
        ((EditText)activityDispositivo.findViewById(R.id.chiaveEditText)).setMaxLines(activityDispositivo.collapsedMaxLines);
        ((ImageView)activityDispositivo.findViewById(R.id.expand_key_imageview)).setVisibility(0);
        ((ImageView)activityDispositivo.findViewById(R.id.collapse_key_imageview)).setVisibility(8);
    }

    public static final void connect(ActivityDispositivo activityDispositivo, View view) {
        // Fields are reset before reading. A null device means the input could not be used, and no
        // connection starts.
        activityDispositivo.resetFields();
        Device device = activityDispositivo.readDevice();
        if (device != null) {
            // detach and cancel any connection still running before starting a new one
            SshConnectTask sshConnectTask = activityDispositivo.connectTask;
            if (sshConnectTask != null) {
                // The old task's handler is cleared before cancelling, so a task still finishing
                // cannot report a stale result.
                sshConnectTask.resultHandler = null;
            }
            if (sshConnectTask != null) {
                sshConnectTask.cancel(true);
            }
            // Each click starts a new task; its result handler is bound to the device read just
            // above.
            SshConnectTask sshConnectTask2 = new SshConnectTask(activityDispositivo, device, null, new ConnectionResultHandler(activityDispositivo, device));
            sshConnectTask2.execute(new Void[0]);
            // Stored so that the next connect click can detach and cancel this task.
            activityDispositivo.connectTask = sshConnectTask2;
            activityDispositivo.setLoading(true);
        }
    }

    /**
     * If no browser is available, the guide links end in a toast instead of an exception.
     */
    public static final void openConfigurationGuide(ActivityDispositivo activityDispositivo, View view) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.developer.example/android_apps/raspcontroller/raspberrypi_configuration_for_raspcontroller/"));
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

    public static final void pickKeyFile(ActivityDispositivo activityDispositivo, View view) {
        // OPEN_DOCUMENT with the OPENABLE category and any MIME type lets the user pick any
        // streamable file as the key.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        try {
            activityDispositivo.startActivityForResult(intent, activityDispositivo.fileRequestCode);
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            // Only a missing picker is caught here; unlike the browser guides, other exceptions
            // are not caught.
            ToastUtils.makeTextToast(activityDispositivo, "File management activity not found", 1).show();
        }
    }

    public static final void openRsaGuide(ActivityDispositivo activityDispositivo, View view) {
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
