package app.listeners;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import app.camera.CameraSettings;
import app.camera.CaptureTask;
import app.camera.RaspistillCommandBuilder;
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule;
import it.Bratatix.raspcontroller.ssh.SSHManager;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles two single-choice camera dialogs. Kind 0 sets the stream resolution. Any other kind acts
 * on a still capture.
 */
public final class CameraDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActivityCameraPiModule activity;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ActivityCameraPiModule activityCameraPiModule = this.activity;
                int i2 = ActivityCameraPiModule.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activityCameraPiModule, "this$0");
                // Index 0 gives 640×480, 1 gives 320×240 and 2 gives 160×120. Each step halves
                // both sides. Any other index throws IllegalArgumentException.
                if (i != 0) {
                    if (i == 1) {
                        CameraSettings cameraSettings = activityCameraPiModule.cameraSettings;
                        if (cameraSettings != null) {
                            cameraSettings.width = 320;
                            cameraSettings.height = 240;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                            throw null;
                        }
                    } else if (i == 2) {
                        CameraSettings cameraSettings2 = activityCameraPiModule.cameraSettings;
                        if (cameraSettings2 != null) {
                            cameraSettings2.width = 160;
                            cameraSettings2.height = 120;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                            throw null;
                        }
                    } else {
                        throw new IllegalArgumentException(Intrinsics.stringPlus("Indice non gestito dalla dialog qualità: ", Integer.valueOf(i)));
                    }
                } else {
                    CameraSettings cameraSettings3 = activityCameraPiModule.cameraSettings;
                    if (cameraSettings3 != null) {
                        cameraSettings3.width = 640;
                        cameraSettings3.height = 480;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                        throw null;
                    }
                }
                // A null dialogInterface only skips the dismiss. The new size is already set by
                // then.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    return;
                }
                return;
            default:
                ActivityCameraPiModule activityCameraPiModule2 = this.activity;
                int i3 = ActivityCameraPiModule.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activityCameraPiModule2, "this$0");
                if (i != 0) {
                    if (i == 1) {
                        CameraSettings cameraSettings4 = activityCameraPiModule2.cameraSettings;
                        if (cameraSettings4 != null) {
                            // The full-size values below are written to the deserialised object
                            // only. cameraSettings itself is not changed by this branch.
                            CameraSettings copy = CameraSettings.Companion.deserialize(cameraSettings4.serialize(), cameraSettings4.context, (String) cameraSettings4.deviceName);
                            copy.width = 2592;
                            copy.height = 1944;
                            copy.quality = 30;
                            Objects.requireNonNull(CaptureTask.Companion);
                            String absolutePath = CaptureTask.captureFile.getAbsolutePath();
                            Intrinsics.checkNotNullExpressionValue(absolutePath, "CatturaSuFileTask.fileCattura.absolutePath");
                            String buildCommand = RaspistillCommandBuilder.buildCommand(copy, absolutePath);
                            CaptureTask captureTask = new CaptureTask(activityCameraPiModule2, SSHManager.Companion.getInstance(activityCameraPiModule2.getDevice()), buildCommand, new CameraCallback(activityCameraPiModule2));
                            // The task is stored on the activity before it is executed.
                            activityCameraPiModule2.captureTask = captureTask;
                            captureTask.execute(new Void[0]);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                            throw null;
                        }
                    } else {
                        // Only indexes 0 and 1 are accepted. Anything else throws before the
                        // dialog is dismissed.
                        throw new IllegalArgumentException(Intrinsics.stringPlus("Selezione opzione dialog cattura non valida: ", Integer.valueOf(i)));
                    }
                } else {
                    // Index 0 saves the last streamed frame. If no frame has arrived yet, nothing
                    // is saved, but the dialog still closes.
                    Bitmap bitmap = activityCameraPiModule2.lastFrame;
                    if (bitmap != null) {
                        activityCameraPiModule2.capturedImage = bitmap;
                        activityCameraPiModule2.saveCapturedImage();
                    }
                }
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    return;
                }
                return;
        }
    }

    public CameraDialogClickListener(ActivityCameraPiModule activityCameraPiModule, int i) {
        this.kind = i;
        this.activity = activityCameraPiModule;
    }
}
