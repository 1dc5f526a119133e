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
  
  public CameraSeekBarsListener(ActivityCameraUsb paramActivityCameraUsb, SeekBar paramSeekBar1, SeekBar paramSeekBar2, SeekBar paramSeekBar3, SeekBar paramSeekBar4)
  {
    activity = paramActivityCameraUsb;
    sharpnessBar = paramSeekBar1;
    contrastBar = paramSeekBar2;
    brightnessBar = paramSeekBar3;
    saturationBar = paramSeekBar4;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // bars centred on 100 map to the range -100..100; brightness is used as it is (0..100)
    UsbCameraSettings settings = activity.cameraSettings;
    settings.setBrightness(brightnessBar.getProgress());
    UsbCameraSettings settings1 = activity.cameraSettings;
    settings1.setContrast(contrastBar.getProgress() - 100);
    UsbCameraSettings settings2 = activity.cameraSettings;
    settings2.setSaturation(saturationBar.getProgress() - 100);
    UsbCameraSettings settings3 = activity.cameraSettings;
    settings3.setSharpness(sharpnessBar.getProgress() - 100);
  }
}
