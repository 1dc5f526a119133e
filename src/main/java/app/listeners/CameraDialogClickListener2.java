/*
 * Handles clicks in two dialogs of the USB camera screen, chosen by kind. Kind 0 applies a
 * resolution and JPEG quality preset to the activity's shared cameraSettings. Any other kind
 * handles the capture choice: it either hands the last preview frame to the save flow, or builds
 * an fswebcam command at 2592x1944 and passes it, with the device's SSHManager, to a CaptureTask
 * whose result goes to a CameraUsbCallback. Both branches dismiss the dialog once they finish.
 */
package app.listeners;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import app.camera.CaptureTask;
import app.camera.FswebcamCommandBuilder;
import app.camera.UsbCameraSettings;
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb;
import it.Bratatix.raspcontroller.ssh.SSHManager;

public final class CameraDialogClickListener2
  implements DialogInterface.OnClickListener
{
  /**
   * Selects the dialog: 0 means the quality dialog, and every other value means the capture
   * dialog.
   */
  public final int kind;
  public final ActivityCameraUsb activity;
  
  public CameraDialogClickListener2(ActivityCameraUsb activityCameraUsb, int kind)
  {
    this.kind = kind;
    activity = activityCameraUsb;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    switch (kind)
    {
    case 0: 
    {
      // quality dialog: 0 high, 1 medium, 2 low
      if (which != 0) {
        if (which != 1) {
          if (which != 2) {
            // An index outside 0..2 throws instead of leaving the settings unchanged, so items
            // added to the dialog need a branch here.
            throw new IllegalArgumentException("Indice non gestito dalla dialog qualit\u00e0: " + which);
          }
          UsbCameraSettings settings = activity.cameraSettings;
          settings.setWidth(160);
          settings.setHeight(120);
          settings.setJpegQuality(40);
        } else {
          UsbCameraSettings settings = activity.cameraSettings;
          settings.setWidth(320);
          settings.setHeight(240);
          settings.setJpegQuality(60);
        }
      } else {
        UsbCameraSettings settings = activity.cameraSettings;
        settings.setWidth(640);
        settings.setHeight(480);
        settings.setJpegQuality(80);
      }
      // The null check lets onClick run without a dialog, in which case there is nothing to
      // dismiss.
      if (dialogInterface != null) {
        dialogInterface.dismiss();
      }
      return;
    }
    default: 
    {
      // capture dialog: 0 keeps the current frame, 1 takes a full resolution capture
      if (which != 0) {
        if (which != 1) {
          throw new IllegalArgumentException("Selezione opzione dialog cattura non valida: " + which);
        }
        UsbCameraSettings settings = activity.cameraSettings;
        // A separate settings object keeps the full capture resolution out of the shared
        // activity.cameraSettings, so the chosen preview preset survives a capture. Only the
        // camera device is copied over.
        UsbCameraSettings captureSettings = new UsbCameraSettings(activity, activity.getDispositivo().getName());
        captureSettings.setCameraDevice(settings.getCameraDevice());
        captureSettings.setWidth(2592);
        captureSettings.setHeight(1944);
        captureSettings.setJpegQuality(-1);
        String absolutePath = CaptureTask.captureFile.getAbsolutePath();
        String command = FswebcamCommandBuilder.buildFswebcamCommand(captureSettings, absolutePath);
        CaptureTask captureTask = new CaptureTask(activity, SSHManager.Companion.getInstance(activity.getDispositivo()), command, new CameraUsbCallback(activity));
        captureTask.execute(new Void[0]);
        activity.setPreviewTask(captureTask);
      } else {
        Bitmap lastFrame = activity.getBitmap();
        // If no frame has arrived yet, nothing is saved, but the dialog is still dismissed below.
        if (lastFrame != null) {
          activity.setCapturedBitmap(lastFrame);
          activity.openSaveDocument();
        }
      }
      if (dialogInterface != null) {
        dialogInterface.dismiss();
      }
      return;
    }
    }
  }
}
