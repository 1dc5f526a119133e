/*
 * Handles two splash dialog buttons. Each one asks the splash activity to save its settings and
 * open the next screen, passing a fixed code that depends only on the kind given at construction.
 */
package app.listeners;

import android.content.DialogInterface;

import it.Bratatix.raspcontroller.activity.ActivitySplash;

import kotlin.jvm.internal.Intrinsics;

public final class SplashDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActivitySplash activity;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ActivitySplash activitySplash = this.activity;
                Intrinsics.checkNotNullParameter(activitySplash, "this$0");
                // Kind 0 passes 5793 and every other kind passes 1579. What the code selects is
                // decided inside saveSettingsAndOpen.
                activitySplash.saveSettingsAndOpen(5793);
                return;
            default:
                ActivitySplash activitySplash2 = this.activity;
                Intrinsics.checkNotNullParameter(activitySplash2, "this$0");
                activitySplash2.saveSettingsAndOpen(1579);
                return;
        }
    }

    public SplashDialogClickListener(ActivitySplash activitySplash, int i) {
        this.kind = i;
        this.activity = activitySplash;
    }
}
