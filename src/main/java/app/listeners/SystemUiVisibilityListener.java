/*
 * Keeps the camera activity's device bar and action bar in step with the system fullscreen state:
 * both are shown when fullscreen is off and hidden when it is on.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import it.Bratatix.raspcontroller.activity.CameraActivity;
import it.Bratatix.raspcontroller.views.BarDispositivo;
import it.ettoregallina.raspcontroller.huawei.R;

import kotlin.jvm.internal.Intrinsics;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final CameraActivity activity;

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        CameraActivity cameraActivity = this.activity;
        Intrinsics.checkNotNullParameter(cameraActivity, "this$0");
        // Bit 4 is View.SYSTEM_UI_FLAG_FULLSCREEN. When it is clear, the bars are restored with
        // VISIBLE (0).
        if ((visibility & 4) == 0) {
            ((BarDispositivo) cameraActivity.findViewById(R.id.bar_dispositivo)).setVisibility(0);
            ActionBar actionBar = cameraActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
                return;
            }
            return;
        }
        ((BarDispositivo) cameraActivity.findViewById(R.id.bar_dispositivo)).setVisibility(8);
        ActionBar actionBar2 = cameraActivity.getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.hide();
        }
    }

    public SystemUiVisibilityListener(CameraActivity cameraActivity) {
        this.activity = cameraActivity;
    }
}
