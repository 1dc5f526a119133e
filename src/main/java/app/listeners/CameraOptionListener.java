/*
 * Applies an item chosen in a single-choice camera dialog to the activity's shared CameraSettings,
 * then closes the dialog. Both branches map the clicked position onto the parallel values array
 * and store the result right away. Nothing is sent anywhere from here; the settings object only
 * holds the choice for later use by the activity.
 */
package app.listeners;

import android.content.DialogInterface;

import app.camera.CameraSettings;
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles two single-choice camera dialogs. Type 0 stores the picked white-balance value and any
 * other type stores the picked exposure mode.
 */
public final class CameraOptionListener implements DialogInterface.OnClickListener {
    public final int type;

    /**
     * The activity whose cameraSettings property receives the choice; it must already be
     * initialised when an item is clicked.
     */
    public final ActivityCameraPiModule activity;

    /**
     * Parallel to the dialog's items: position i in the dialog stores values[i].
     */
    public final String[] values;

    public CameraOptionListener(ActivityCameraPiModule activityCameraPiModule, String[] values, int type) {
        this.type = type;
        this.activity = activityCameraPiModule;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                ActivityCameraPiModule activityCameraPiModule = this.activity;
                String[] options = this.values;
                Intrinsics.checkNotNullParameter(activityCameraPiModule, "this$0");
                Intrinsics.checkNotNullParameter(options, "$valori");
                // -1 is DialogInterface.BUTTON_POSITIVE, so a button press stores nothing and only
                // dismisses; item taps pass their position of 0 or more.
                if (which != -1) {
                    CameraSettings cameraSettings = activityCameraPiModule.cameraSettings;
                    // cameraSettings is a lateinit property, so reading it before the activity
                    // assigns it throws UninitializedPropertyAccessException instead of returning
                    // null.
                    if (cameraSettings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                        throw null;
                    }
                    // which indexes values directly, so values must list the same entries in the
                    // same order as the dialog; a position past its end throws
                    // ArrayIndexOutOfBoundsException.
                    String value = options[which];
                    // The "null" entry clears the option
                    if (Intrinsics.areEqual(value, "null")) {
                        value = null;
                    }
                    cameraSettings.setWhiteBalance(value);
                }
                // Dismissing on every click closes the dialog as soon as an item is picked, so no
                // confirm button is needed.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    return;
                }
                return;
            default:
                ActivityCameraPiModule activityCameraPiModule2 = this.activity;
                String[] options2 = this.values;
                Intrinsics.checkNotNullParameter(activityCameraPiModule2, "this$0");
                Intrinsics.checkNotNullParameter(options2, "$valori");
                if (which != -1) {
                    CameraSettings cameraSettings2 = activityCameraPiModule2.cameraSettings;
                    if (cameraSettings2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                        throw null;
                    }
                    String value2 = options2[which];
                    // The "null" entry works the same as in the white-balance branch: it clears
                    // the exposure instead of storing the text.
                    if (Intrinsics.areEqual(value2, "null")) {
                        value2 = null;
                    }
                    cameraSettings2.setExposure(value2);
                }
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    return;
                }
                return;
        }
    }
}
