/*
 * Copies four seek bar positions into the activity's shared camera settings when the dialog is
 * clicked. The button index is ignored, so any button that reaches this listener applies the
 * values.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.SeekBar;

import app.camera.UsbCameraSettings;
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb;

public final class CameraSeekBarsListener
  implements DialogInterface.OnClickListener
{
  public final ActivityCameraUsb activity;
  public final SeekBar brightnessBar;
  public final SeekBar contrastBar;
  public final SeekBar saturationBar;
  public final SeekBar sharpnessBar;
  
  /**
   * The parameter order (sharpness, contrast, brightness, saturation) differs from the field
   * order, so callers must pass the bars in this order.
   */
  public CameraSeekBarsListener(ActivityCameraUsb activityCameraUsb, SeekBar sharpnessBar, SeekBar contrastBar, SeekBar brightnessBar, SeekBar saturationBar)
  {
    activity = activityCameraUsb;
    this.sharpnessBar = sharpnessBar;
    this.contrastBar = contrastBar;
    this.brightnessBar = brightnessBar;
    this.saturationBar = saturationBar;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    // bars centred on 100 map to the range -100..100; brightness is used as it is (0..100)
    activity.cameraSettings.setBrightness(brightnessBar.getProgress());
    // For example, a progress of 150 gives a contrast of 50, and a progress of 40 gives -60.
    activity.cameraSettings.setContrast(contrastBar.getProgress() - 100);
    activity.cameraSettings.setSaturation(saturationBar.getProgress() - 100);
    activity.cameraSettings.setSharpness(sharpnessBar.getProgress() - 100);
  }
}
