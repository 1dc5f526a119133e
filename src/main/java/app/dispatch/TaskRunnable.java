/*
 * Runs one of four small deferred actions, chosen by the kind code that each constructor sets
 * along with two payload objects. Kinds 4 and 5 pass an IP-scan result or a progress count to a
 * listener. Kind 6 scrolls a path bar's scroll view to one edge and focuses a view. The default
 * branch handles kind 7, the only other kind any constructor sets: it clears a system-info
 * loader's ready flag and reports an SSH error.
 */
package app.dispatch;

import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import filemanager.PathBar;

import java.util.List;

import app.rasp.SystemInfoLoader;
import app.contextmenu.HostInfo;
import app.contextmenu.IpScanner;
import app.sftp.SshError;
import app.util.DeviceUtils;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; first and second must have the types that the constructor setting
     * this kind stored.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    public final void run() {
        switch (this.kind) {
            case 4: {
                IpScanner.PingTask task = (IpScanner.PingTask) this.first;
                HostInfo info = (HostInfo) this.second;
                Intrinsics.checkNotNullParameter(task, "this$0");
                task.listener.onDeviceFound(info);
                return;
            }
            case 5: {
                IpScanner.ScanListener listener = (IpScanner.ScanListener) this.first;
                List list = (List) this.second;
                Intrinsics.checkNotNullParameter(listener, "$listener");
                Intrinsics.checkNotNullParameter(list, "$addressList");
                // The progress value sent is the size of the address list, not an index into it.
                listener.onProgress(list.size());
                return;
            }
            case 6: {
                PathBar pathBar = (PathBar) this.first;
                View view = (View) this.second;
                Intrinsics.checkNotNullParameter(pathBar, "this$0");
                Context context = pathBar.getScrollView().getContext();
                // Right-to-left layouts scroll to the far left instead of the far right, so the
                // same logical end of the bar is shown in both directions.
                if (DeviceUtils.isRightToLeft(context)) {
                    pathBar.getScrollView().fullScroll(View.FOCUS_LEFT);
                } else {
                    pathBar.getScrollView().fullScroll(View.FOCUS_RIGHT);
                }
                // view may be null, and then only the scroll happens.
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            }
            default:
                SystemInfoLoader systemInfoLoader = (SystemInfoLoader) this.first;
                SshError sshError = (SshError) this.second;
                Intrinsics.checkNotNullParameter(systemInfoLoader, "this$0");
                // ready is cleared before the listener is told, and it stays cleared even when no
                // listener is set.
                systemInfoLoader.ready = false;
                SystemInfoLoader.SystemInfoListener systemInfoListener = systemInfoLoader.listener;
                if (systemInfoListener != null) {
                    // The info argument is null because this path only reports the error.
                    systemInfoListener.onInfoReady(null, sshError);
                    return;
                }
                return;
        }
    }

    public TaskRunnable(IpScanner.ScanListener listener, List addressList) {
        this.kind = 5;
        this.first = listener;
        this.second = addressList;
    }

    public TaskRunnable(IpScanner.PingTask task, HostInfo info) {
        this.kind = 4;
        this.first = task;
        this.second = info;
    }

    public TaskRunnable(PathBar pathBar, View view) {
        this.kind = 6;
        this.first = pathBar;
        this.second = view;
    }

    public TaskRunnable(SystemInfoLoader systemInfoLoader, SshError sshError) {
        this.kind = 7;
        this.first = systemInfoLoader;
        this.second = sshError;
    }
}
