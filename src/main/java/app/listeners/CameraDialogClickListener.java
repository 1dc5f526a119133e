/*
 * Applies choices from two camera dialogs to the camera activity, chosen by the kind given at
 * construction. Kind 0 handles the quality dialog by writing a capture resolution into the
 * activity's cameraSettings. Any other kind handles the capture dialog, which either saves the
 * current bitmap or starts a full-resolution capture over SSH. Every option except saving requires
 * cameraSettings to be initialized. Both kinds dismiss the dialog after a valid choice.
 */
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

public final class CameraDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActivityCameraPiModule activity;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ActivityCameraPiModule activityCameraPiModule = this.activity;
                Intrinsics.checkNotNullParameter(activityCameraPiModule, "this$0");
                // The item index maps to a resolution: 0 gives 640x480, 1 gives 320x240 and 2
                // gives 160x120. Any other index throws IllegalArgumentException.
                if (which != 0) {
                    if (which == 1) {
                        CameraSettings cameraSettings = activityCameraPiModule.cameraSettings;
                        if (cameraSettings != null) {
                            cameraSettings.setWidth(320);
                            cameraSettings.setHeight(240);
                        } else {
                            // A null cameraSettings means the activity's late-initialized settings
                            // were never set, so a Kotlin UninitializedPropertyAccessException is
                            // thrown. The throw null after it is never reached.
                            Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                            throw null;
                        }
                    } else if (which == 2) {
                        CameraSettings cameraSettings2 = activityCameraPiModule.cameraSettings;
                        if (cameraSettings2 != null) {
                            cameraSettings2.setWidth(160);
                            cameraSettings2.setHeight(120);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                            throw null;
                        }
                    } else {
                        throw new IllegalArgumentException(Intrinsics.stringPlus("Indice non gestito dalla dialog qualità: ", Integer.valueOf(which)));
                    }
                } else {
                    CameraSettings cameraSettings3 = activityCameraPiModule.cameraSettings;
                    if (cameraSettings3 != null) {
                        cameraSettings3.setWidth(640);
                        cameraSettings3.setHeight(480);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                        throw null;
                    }
                }
                // The dialog is dismissed only after a valid index was applied, because an invalid
                // index throws before reaching here.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    return;
                }
                return;
            default:
                ActivityCameraPiModule activityCameraPiModule2 = this.activity;
                Intrinsics.checkNotNullParameter(activityCameraPiModule2, "this$0");
                // Index 0 saves the image already shown, index 1 captures a new one, and any other
                // index throws.
                if (which != 0) {
                    if (which == 1) {
                        CameraSettings cameraSettings4 = activityCameraPiModule2.cameraSettings;
                        if (cameraSettings4 != null) {
                            // The overrides below go on a settings object rebuilt from the current
                            // settings' JSON for this device name, not on the activity's
                            // cameraSettings field.
                            CameraSettings copy = CameraSettings.Companion.get(cameraSettings4.toJson(), activityCameraPiModule2, activityCameraPiModule2.getDispositivo().getName());
                            copy.setWidth(2592);
                            copy.setHeight(1944);
                            copy.setQuality(30);
                            Objects.requireNonNull(CaptureTask.Companion);
                            String absolutePath = CaptureTask.captureFile.getAbsolutePath();
                            Intrinsics.checkNotNullExpressionValue(absolutePath, "CatturaSuFileTask.fileCattura.absolutePath");
                            // The command is built from the overridden settings and from the
                            // absolute path of the capture task's shared file.
                            String buildCommand = RaspistillCommandBuilder.buildRaspistillCommand(copy, absolutePath);
                            // The task runs the command through the SSH manager for the activity's
                            // device and reports back to a CameraCallback bound to the activity.
                            CaptureTask captureTask = new CaptureTask(activityCameraPiModule2, SSHManager.Companion.getInstance(activityCameraPiModule2.getDispositivo()), buildCommand, new CameraCallback(activityCameraPiModule2));
                            // The task is stored on the activity before it starts, so the activity
                            // already holds the running capture.
                            activityCameraPiModule2.setCaptureTask(captureTask);
                            captureTask.execute(new Void[0]);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                            throw null;
                        }
                    } else {
                        throw new IllegalArgumentException(Intrinsics.stringPlus("Selezione opzione dialog cattura non valida: ", Integer.valueOf(which)));
                    }
                } else {
                    // With no bitmap yet, choosing save only dismisses the dialog. Otherwise the
                    // bitmap is kept for the save flow that openSaveDocument starts.
                    Bitmap bitmap = activityCameraPiModule2.getBitmap();
                    if (bitmap != null) {
                        activityCameraPiModule2.setBitmapToSave(bitmap);
                        activityCameraPiModule2.openSaveDocument();
                    }
                }
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    return;
                }
                return;
        }
    }

    public CameraDialogClickListener(ActivityCameraPiModule activityCameraPiModule, int kind) {
        this.kind = kind;
        this.activity = activityCameraPiModule;
    }
}
