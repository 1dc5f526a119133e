package app.listeners;

import preferences.DebugPreference;
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni;

/**
 * Keeps the kind selector and the activity for the preference callback.
 */
public final class DebugPreferenceCallback
  implements DebugPreference.DebugPreferenceListener
{
  public final int kind;
  public final ActivityImpostazioni activity;
  
  public DebugPreferenceCallback(ActivityImpostazioni activityImpostazioni, int kind)
  {
    this.kind = kind;
    activity = activityImpostazioni;
  }

  /**
   * The new language (kind 0) or theme (kind 1) is already stored; the screen is recreated so it
   * takes effect.
   */
  @Override
  public void onPreferenceChanged(DebugPreference preference, String newValue)
  {
    activity.recreate();
  }
}
