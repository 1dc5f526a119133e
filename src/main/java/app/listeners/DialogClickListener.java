/*
 * One View.OnClickListener serves four unrelated clicks, and the constructor used decides which.
 * Each constructor fixes kind and stores three collaborators in the untyped fields preference,
 * owner and helper, which onClick casts back according to kind. Kind 0 shows a loading summary on
 * a debug preference and starts a purchase check. Kind 1 toggles a file's selection and forwards a
 * long click. Kind 2 starts a GPIO load. Any other kind opens a rename dialog for a GPIO pin.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.files.FileAdapter;
import app.files.FileViewHolder;
import app.gpio.GpioAdapter;
import app.gpio.GpioPin;
import app.gpio.GpioSettingsAdapter;
import preferences.DebugPreference;
import app.purchase.ThemeResolver;
import filemanager.FileItem;
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni;
import it.ettoregallina.raspcontroller.huawei.R;
import ui.widgets.ViewUtilsKt;

public final class DialogClickListener
  implements View.OnClickListener
{
  /**
   * Each of these three fields holds a different type for each kind, so the casts in onClick must
   * match the constructor that set kind, or they throw ClassCastException.
   */
  public final Object helper;
  public final Object owner;
  public final int kind;
  public final Object preference;
  
  public DialogClickListener(FileAdapter fileAdapter, FileItem fileItem, FileViewHolder fileViewHolder)
  {
    kind = 1;
    preference = fileAdapter;
    owner = fileItem;
    helper = fileViewHolder;
  }
  
  public DialogClickListener(GpioAdapter gpioAdapter, ProgressBar progressBar, GpioPin gpioPin)
  {
    kind = 2;
    preference = gpioAdapter;
    owner = progressBar;
    helper = gpioPin;
  }
  
  public DialogClickListener(GpioSettingsAdapter gpioSettingsAdapter, GpioPin gpioPin, GpioSettingsAdapter.RowHolder rowHolder)
  {
    kind = 3;
    preference = gpioSettingsAdapter;
    owner = gpioPin;
    helper = rowHolder;
  }
  
  public DialogClickListener(DebugPreference debugPreference, ActivityImpostazioni activityImpostazioni, ThemeResolver themeResolver)
  {
    kind = 0;
    preference = debugPreference;
    owner = activityImpostazioni;
    helper = themeResolver;
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (kind)
    {
    case 0: 
    {
      DebugPreference preferenceDebug = (DebugPreference)preference;
      ActivityImpostazioni activity = (ActivityImpostazioni)owner;
      ThemeResolver themeResolver = (ThemeResolver)helper;
      preferenceDebug.setSummary(R.string.butils_caricamento);
      activity.bundleDatiApplicazioneGenerator.checkPurchases(new CommandLineDialogAction(preferenceDebug, activity, themeResolver));
      return;
    }
    case 1: 
    {
      FileAdapter adapter = (FileAdapter)preference;
      FileItem file = (FileItem)owner;
      FileViewHolder viewHolder = (FileViewHolder)helper;
      // The selection changes only while checkboxes are shown; otherwise the box is cleared. In
      // both cases the adapter's listener still receives the long click.
      if (adapter.checkboxesVisible) {
        if (adapter.selectedItems.contains(file)) {
          adapter.selectedItems.remove(file);
        } else {
          adapter.selectedItems.add(file);
        }
        // The checked state is read back from the set, so the box matches the selection after the
        // toggle.
        viewHolder.checkBox.setChecked(adapter.selectedItems.contains(file));
      } else {
        viewHolder.checkBox.setChecked(false);
      }
      adapter.listener.onItemLongClick(file);
      return;
    }
    case 2: 
    {
      GpioAdapter gpioAdapter = (GpioAdapter)preference;
      ProgressBar progressBar = (ProgressBar)owner;
      GpioPin gpio = (GpioPin)helper;
      gpioAdapter.startGpioLoad(view, progressBar, gpio);
      return;
    }
    default: 
    {
      GpioSettingsAdapter adapter = (GpioSettingsAdapter)preference;
      GpioPin gpio = (GpioPin)owner;
      GpioSettingsAdapter.RowHolder viewHolder = (GpioSettingsAdapter.RowHolder)helper;
      AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getContext());
      View dialogView = LayoutInflater.from(adapter.getContext()).inflate(R.layout.input_dialog, null, false);
      ((TextView) dialogView.findViewById(R.id.titoloTextView)).setText(R.string.rinomina_gpio);
      EditText nameEditText = (EditText) dialogView.findViewById(R.id.nomeEditText);
      // The field starts with the pin's current name and the cursor at its end. The OK handler
      // receives the pin, this field and the row holder.
      nameEditText.setText(gpio.getCustomName());
      ViewUtilsKt.moveCursorToEnd(nameEditText);
      builder.setPositiveButton(android.R.string.ok, new DialogClickListener2(gpio, nameEditText, viewHolder));
      builder.setNegativeButton(android.R.string.cancel, null);
      // Because the dialog is not cancelable, back presses and outside touches do not close it;
      // only its buttons do.
      builder.setCancelable(false);
      builder.setView(dialogView);
      builder.create().show();
      return;
    }
    }
  }
}
