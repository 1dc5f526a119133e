/*
 * Wraps one of ten UI actions in a Runnable, chosen by a kind code that each constructor pairs
 * with a single target. run casts target back to the type its constructor stored and performs that
 * action. The actions are: scroll a scroll view or list to the top, tick an interstitial's
 * close-button countdown, restore sensor orientation, finish a widget configuration, resize a
 * terminal on a new thread, go from splash to the main screen, or report that an IP scan finished.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;


import it.Bratatix.firebaseutilsx.ActivityInternalInterstitial;
import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetComando;
import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetGpio;
import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetSpegniRiavvia;
import it.Bratatix.raspcontroller.activity.ActivityMain;
import it.Bratatix.raspcontroller.activity.ActivityShell;
import it.Bratatix.raspcontroller.activity.ActivitySplash;
import it.Bratatix.raspcontroller.activity.CameraActivity;
import it.ettoregallina.raspcontroller.huawei.R;

import jackpal.androidterm.emulatorview.EmulatorView;

import java.util.Arrays;

import app.contextmenu.IpScanner;
import app.listeners.ResizeWindowAction;

public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiRunnable(IpScanner.ScanListener listener) {
        this.kind = 11;
        this.target = listener;
    }

    /**
     * Kind 3 stores any View, but run casts it to AbsListView, so only list-type views may be
     * passed here.
     */
    public UiRunnable(View view) {
        this.kind = 3;
        this.target = view;
    }

    public UiRunnable(ScrollView scrollView) {
        this.kind = 2;
        this.target = scrollView;
    }

    public UiRunnable(ActivityInternalInterstitial activity) {
        this.kind = 4;
        this.target = activity;
    }

    public UiRunnable(ActivityConfigWidgetComando activity) {
        this.kind = 6;
        this.target = activity;
    }

    public UiRunnable(ActivityConfigWidgetGpio activity) {
        this.kind = 7;
        this.target = activity;
    }

    public UiRunnable(ActivityConfigWidgetSpegniRiavvia activity) {
        this.kind = 8;
        this.target = activity;
    }

    public UiRunnable(ActivityShell activity) {
        this.kind = 9;
        this.target = activity;
    }

    public UiRunnable(ActivitySplash activity) {
        this.kind = 10;
        this.target = activity;
    }

    public UiRunnable(CameraActivity activity) {
        this.kind = 5;
        this.target = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                ScrollView scrollView = (ScrollView) this.target;
                Intrinsics.checkNotNullParameter(scrollView, "$this_scrollToTop");
                scrollView.smoothScrollTo(0, 0);
                return;
            case 3:
                ((AbsListView) this.target).setSelection(0);
                return;
            // Each run either shows the remaining seconds and decrements the count, or, once the
            // count is zero or less, restores the plain label and enables the button. With a count
            // of 3, runs show 3, 2 and 1, and the fourth run enables the button. The runnable does
            // not post itself again, so the caller schedules each tick.
            case 4: {
                ActivityInternalInterstitial activityInternalInterstitial = (ActivityInternalInterstitial) this.target;
                Intrinsics.checkNotNullParameter(activityInternalInterstitial, "this$0");
                if (activityInternalInterstitial.getCountdownSeconds() > 0) {
                    Button button = activityInternalInterstitial.closeButton;
                    // closeButton is a late-initialized property, and reading it before it has
                    // been set throws.
                    if (button == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("closeButton");
                        throw null;
                    }
                    // With a count of 5 the text is the close label, three spaces, then 5.
                    String format = String.format("%s   %d", Arrays.copyOf(new Object[]{activityInternalInterstitial.getString(R.string.internal_interstitial_close), Integer.valueOf(activityInternalInterstitial.getCountdownSeconds())}, 2));
                    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                    button.setText(format);
                    activityInternalInterstitial.setCountdownSeconds(activityInternalInterstitial.getCountdownSeconds() - 1);
                    return;
                }
                Button button2 = activityInternalInterstitial.closeButton;
                if (button2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("closeButton");
                    throw null;
                }
                button2.setText(R.string.internal_interstitial_close);
                Button button3 = activityInternalInterstitial.closeButton;
                if (button3 != null) {
                    button3.setEnabled(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("closeButton");
                    throw null;
                }
            }
            case 5:
                // Sensor orientation hands the screen orientation back to the device's rotation.
                Intrinsics.checkNotNullParameter((CameraActivity) this.target, "this$0");
                ((Activity) this.target).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return;
            case 6:
                Intrinsics.checkNotNullParameter((ActivityConfigWidgetComando) this.target, "this$0");
                ((ActivityConfigWidgetComando) this.target).completeConfiguration();
                return;
            case 7:
                Intrinsics.checkNotNullParameter((ActivityConfigWidgetGpio) this.target, "this$0");
                ((ActivityConfigWidgetGpio) this.target).completeConfiguration();
                return;
            case 8:
                Intrinsics.checkNotNullParameter((ActivityConfigWidgetSpegniRiavvia) this.target, "this$0");
                ((ActivityConfigWidgetSpegniRiavvia) this.target).completeConfiguration();
                return;
            case 9: {
                ActivityShell activityShell = (ActivityShell) this.target;
                Intrinsics.checkNotNullParameter(activityShell, "this$0");
                // Columns and rows are read on the running thread before the resize work moves to
                // another thread.
                int visibleColumns = ((EmulatorView) activityShell.findViewById(R.id.emulator_view)).getVisibleColumns();
                int visibleRows = ((EmulatorView) activityShell.findViewById(R.id.emulator_view)).getVisibleRows();
                // The arguments start the thread at once, as a non-daemon thread with no custom
                // class loader, default name and default priority.
                kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new ResizeWindowAction(visibleColumns, visibleRows));
                return;
            }
            case 10:
                ActivitySplash activitySplash = (ActivitySplash) this.target;
                Intrinsics.checkNotNullParameter(activitySplash, "this$0");
                activitySplash.startActivity(new Intent(activitySplash, ActivityMain.class));
                // Finishing right after the start removes the splash from the back stack, so Back
                // from the main screen does not return to it.
                activitySplash.finish();
                return;
            default:
                // The default branch serves kind 11, the only kind that no other case handles.
                IpScanner.ScanListener scanListener = (IpScanner.ScanListener) this.target;
                Intrinsics.checkNotNullParameter(scanListener, "$listener");
                scanListener.onScanFinished();
                return;
        }
    }
}
