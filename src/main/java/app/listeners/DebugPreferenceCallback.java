package app.listeners;

import app.preference.DebugPreference;
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni;

/**
 * Keeps the kind selector and the activity for the preference callback.
 */
public final class DebugPreferenceCallback
  implements DebugPreference.DebugPreferenceListener
{
  public final int kind;
  public final ActivityImpostazioni activity;
  
  public DebugPreferenceCallback(ActivityImpostazioni paramActivityImpostazioni, int paramInt)
  {
    kind = paramInt;
    activity = paramActivityImpostazioni;
  }
}
