/*
 * Routes a view click to one of eighteen behaviours, chosen by the constructor overload used. Each
 * constructor stores a fixed kind number and two arguments. onClick casts first and second back to
 * that overload's types before acting. Most kinds forward the click to a listener held by an
 * adapter or view, often ignoring it while a reorder or sort mode is on. The others build and show
 * dialogs, popup menus or toasts, start an activity, or restart a background scan.
 */
package app.clicks;

import kotlin.jvm.internal.Intrinsics;
import app.contextmenu.Device;
import app.contextmenu.DeviceAdapter;
import app.contextmenu.FoundIpAdapter;
import app.contextmenu.HostInfo;

import app.commands.Command;
import app.commands.CommandAdapter;

import app.dispatch.CallbackAdapter;

import filemanager.PathBar;

import app.gpio.GpioPin;
import app.gpio.GpioSettingsAdapter;

import app.listeners.WakeOnLanCallback;

import app.menu.MenuAdapter;
import app.menu.MenuItem2;

import app.resource.RawResource;
import app.resource.ResourceLoader;

import app.settings.ErrorDialog;

import app.ssh.process.ProcessAdapter;
import app.ssh.process.ProcessInfo;

import app.store.SearchController;
import app.store.Store;

import app.terminal.DevicePickerClickListener;
import app.terminal.LoadingDialog;
import app.terminal.ToastUtils;

import app.ui.ToastFactory;

import app.ixmera.UserWidget;
import app.ixmera.WidgetAdapter;

import app.util.ClickAction;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.ads.consent.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.Bratatix.raspcontroller.activity.ActivityImpostazioni;
import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan;
import it.Bratatix.raspcontroller.ssh.SSHManager;
import it.Bratatix.raspcontroller.ssh.wol.DatiWol;
import it.Bratatix.raspcontroller.views.BottomBar;
import it.Bratatix.raspcontroller.views.CommandPicker;
import it.Bratatix.raspcontroller.views.DevicePicker;
import it.Bratatix.raspcontroller.views.WaitView;

import java.io.File;
import java.util.List;

import kotlin.jvm.functions.Function1;

import tasks.ScanTask;

/**
 * OnClickListener che esegue un'azione diversa secondo il tipo impostato dal costruttore.
 */
public final class DispatchClickListener implements View.OnClickListener
{
	/**
	 * Its type depends on kind: onClick casts it to the first parameter type of the constructor
	 * that set kind.
	 */
	public final Object first;
	public final Object second;
	/**
	 * Set once by a constructor to a value from 1 to 18 and used to pick the switch branch; any
	 * value without a case label falls to the default branch.
	 */
	public final int kind;

	@Override
	public final void onClick(View view)
	{
		// Cases are listed out of numeric order. Kind 18 has no label of its own and is handled by
		// the default branch.
		switch (kind) {
	
			case 1:
					SearchController.SearchCallbacks callback = (SearchController.SearchCallbacks) first;
					SearchController searchController = (SearchController) second;

					// Kotlin runtime check that throws when the argument is null, before any
					// action runs; the same check recurs in most branches below.
					Intrinsics.checkNotNullParameter(searchController, "this$0");

					// A null callback makes the click a no-op.
					if (callback != null) {
						callback.onVisibilityChanged(true);
					}
				break;

			case 10:
			CommandAdapter adapter2 = (CommandAdapter) first;
			Command comando2 = (Command) second;

			Intrinsics.checkNotNullParameter(adapter2, "this$0");
			Intrinsics.checkNotNullParameter(comando2, "$comando");

			// While the adapter is reordering, the click does nothing; otherwise the bound command
			// goes to the adapter's listener.
			if (!adapter2.getReordering())
                adapter2.getListener().onCommandSelected(comando2);
			break;

			case 4:
					String[] elencoDispositivi = (String[]) first;
					ActivityImpostazioni activity4 = (ActivityImpostazioni) second;

					// An empty list shows a long styled toast instead, so the dialog never opens
					// with no choices.
					if (elencoDispositivi.length != 0) {
						AlertDialog.Builder builder4 = new AlertDialog.Builder(activity4);
						builder4.setTitle(it.ettoregallina.raspcontroller.huawei.R.string.impostazioni_gpio);
						// The -1 leaves no item preselected; ClickAction gets the same array and
						// activity to handle the choice.
						builder4.setSingleChoiceItems(elencoDispositivi, -1, new ClickAction(elencoDispositivi, activity4));
						builder4.setNegativeButton(android.R.string.cancel, null);
						builder4.create().show();
					} else {
						Toast toast = ToastFactory.makeText(activity4,
								activity4.getString(it.ettoregallina.raspcontroller.huawei.R.string.nessun_dispositivo_trovato),
								Toast.LENGTH_LONG);
						ToastUtils.getStyledToast(toast);
						toast.show();
					}
				break;

			case 2:
					ErrorDialog this0 = (ErrorDialog) first;
					final Class<?> aClass_ = (Class<?>) second;

					// The counter lives on the ErrorDialog, so every listener bound to that dialog
					// adds to one count. Only the seventh click enters the branch, which resets
					// the count and starts aClass_ with a fixed extra. Example: 6 becomes 7, the
					// activity starts, and the count is 0 again.
					this0.counter++;
					if (this0.counter == 7) {
						this0.counter = 0;
						Intent cpt = new Intent(this0.context, aClass_);
						cpt.putExtra("kbisdi", "kbisdi");
						this0.context.startActivity(cpt);
					}
				break;

			case 5:
					WakeOnLanCallback wakeOnLanCallback;
					ActivityWakeOnLan activity5 = (ActivityWakeOnLan) first;
					String indirizzoBroadcast = (String) second;

					Intrinsics.checkNotNullParameter(activity5, "this$0");
					// Any earlier scan loses its listener and is cancelled before a new one is
					// made, so only the new task stays referenced by the activity's field.
					ScanTask scanTask = activity5.scanTask;
					if (scanTask != null) {
						scanTask.listener = null;
					}
					if (scanTask != null) {
						scanTask.cancel(true);
					}
					Device device = activity5.device;
					// The device must be set before this click; otherwise an
					// uninitialized-property exception is thrown and no scan starts.
					if (device == null) {
						Intrinsics.throwUninitializedPropertyAccessException("dispositivo");
						throw null;
					}
					SSHManager ssh = SSHManager.Companion.getInstance(device);
					wakeOnLanCallback = new WakeOnLanCallback(activity5);
					// The broadcast address is the task's only argument; the task is stored so the
					// next click can cancel it, and the wait view is then shown with its message.
					ScanTask scanTask2 = new ScanTask(activity5, ssh, wakeOnLanCallback);
					scanTask2.execute(indirizzoBroadcast);
					activity5.scanTask = scanTask2;
					activity5.setWaitVisible(true);
					((WaitView) activity5.findViewById(it.ettoregallina.raspcontroller.huawei.R.id.wait_view))
							.setMessage(activity5.getString(it.ettoregallina.raspcontroller.huawei.R.string.invio_comando));
				break;

			case 6:
					ActivityWakeOnLan activity6 = (ActivityWakeOnLan) first;
					DatiWol dati = (DatiWol) second;

					Intrinsics.checkNotNullParameter(activity6, "this$0");
					// The popup is anchored to the clicked view.
					PopupMenu popupMenu = new PopupMenu(activity6, view);
					Menu menu = popupMenu.getMenu();
					Intrinsics.checkNotNullExpressionValue(menu, "popupMenu.menu");
					// Two entries with ids 1 and 2 and the same order value; CallbackAdapter gets
					// the activity and the bound DatiWol entry for the chosen item.
					menu.add(Menu.NONE, 1, 1, activity6.getString(it.ettoregallina.raspcontroller.huawei.R.string.modifica));
					menu.add(Menu.NONE, 2, 1, activity6.getString(it.ettoregallina.raspcontroller.huawei.R.string.elimina));
					popupMenu.setOnMenuItemClickListener(new CallbackAdapter(activity6, dati));
					popupMenu.show();
				break;

			case 12:
					GpioPin gpioPin = (GpioPin) first;
					GpioSettingsAdapter.RowHolder holder = (GpioSettingsAdapter.RowHolder) second;

					Intrinsics.checkNotNullParameter(gpioPin, "$gpio");
					Intrinsics.checkNotNullParameter(holder, "$viewHolder");

					// Copies the row checkbox's current checked state into the pin; nothing else
					// is updated here.
					gpioPin.setEnabled(holder.getEnabledBox().isChecked());
				break;

			case 11:
					PathBar pathBar = (PathBar) first;
					File currentFile = (File) second;

					Intrinsics.checkNotNullParameter(pathBar, "this$0");
					Intrinsics.checkNotNullParameter(currentFile, "$currentFile");
					// The listener always gets the absolute form of the path.
					pathBar.getListener().onPathSelected(currentFile.getAbsolutePath());
				break;

			case 13:
					ProcessAdapter adapter = (ProcessAdapter) first;
					ProcessInfo process = (ProcessInfo) second;

					Intrinsics.checkNotNullParameter(adapter, "this$0");
					Intrinsics.checkNotNullParameter(process, "$processo");
					ProcessAdapter.ProcessClickListener processClickListener = adapter.listener;
					// With no listener set, the kill click is dropped.
					if (processClickListener != null)
						processClickListener.onKillClicked(process);
				break;

			case 3:
					ResourceLoader resourceLoader = (ResourceLoader) first;
					RawResource libreria = (RawResource) second;

					String licenza;
					Intrinsics.checkNotNullParameter(resourceLoader, "this$0");
					Intrinsics.checkNotNullParameter(libreria, "$libreria");
					// Stays null if anything in the try block throws; the exception is printed and
					// no dialog is shown.
					Dialog dialog = null;

					try {
						Context context = resourceLoader.context;

						WebView wv = new WebView(context);
						wv.setBackgroundColor(Color.TRANSPARENT);
						wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						licenza = libreria.readText(resourceLoader.context);
						// A null text makes onClick return with no dialog; otherwise the HTML is
						// loaded as UTF-8 with no base URL.
						if (licenza != null)
							wv.loadDataWithBaseURL(null, licenza, "text/html", "UTF-8", null);
						else return;

						Context context2 = resourceLoader.context;
						AlertDialog.Builder builder = new AlertDialog.Builder(context2,
								R.style.DialogCreditLicense);
						// Not cancelable, so only the OK button closes the dialog.
						builder.setView(wv)
								.setCancelable(false)
								.setPositiveButton(android.R.string.ok, null);
						dialog = builder.create();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (dialog == null) return;
					dialog.show();
				break;

			case 7:
					FoundIpAdapter foundIpAdapter = (FoundIpAdapter) first;
					HostInfo host = (HostInfo) second;

					Intrinsics.checkNotNullParameter(foundIpAdapter, "this$0");
					Intrinsics.checkNotNullParameter(host, "$host");
					// Unlike kinds 8, 9, 10 and 14, no mode flag is checked, so every click is
					// forwarded.
					foundIpAdapter.listener.onIpSelected(host);
				break;

			case 8:
				DeviceAdapter deviceAdapter = (DeviceAdapter) first;
				Device dispositivo = (Device) second;

				Intrinsics.checkNotNullParameter(deviceAdapter, "this$0");
				Intrinsics.checkNotNullParameter(dispositivo, "$dispositivo");
				// Clicks are ignored while the adapter is in reorder mode.
				if (!deviceAdapter.reorderMode)
                    deviceAdapter.listener.onDeviceSelected(dispositivo);
				break;

			case 14:
					WidgetAdapter adapter14 = (WidgetAdapter) first;
					UserWidget userWidget = (UserWidget) second;

					Intrinsics.checkNotNullParameter(adapter14, "this$0");
					Intrinsics.checkNotNullParameter(userWidget, "$userWidget");
					// Clicks are ignored while reordering is enabled.
					if (!adapter14.getReorderEnabled())
                        adapter14.getListener().onItemClicked(userWidget);
				break;

			case 9:
					MenuAdapter adapter15 = (MenuAdapter) first;
					MenuItem2 menuItem2 = (MenuItem2) second;

					// Clicks are ignored while the list is being sorted.
					if (!adapter15.sortMode)
                        adapter15.listener.onFunctionClick(menuItem2);
				break;

			case 15:
					Function1 listener2 = (Function1) first;
					BottomBar bottomBar = (BottomBar) second;

					Intrinsics.checkNotNullParameter(listener2, "$listener");
					Intrinsics.checkNotNullParameter(bottomBar, "this$0");

					// The listener receives the bar's floating button, not the view that was
					// clicked.
					FloatingActionButton fab = (FloatingActionButton) bottomBar.findViewById(it.ettoregallina.raspcontroller.huawei.R.id.bottombar_fab);
					Intrinsics.checkNotNullExpressionValue(fab, "bottombar_fab");
					listener2.invoke(fab);
				break;

			case 16:
					CommandPicker commandPicker = (CommandPicker) first;
					Context context = (Context) second;

					Intrinsics.checkNotNullParameter(commandPicker, "this$0");
					Intrinsics.checkNotNullParameter(context, "$context");
					// Commands are reloaded on each click, so the dialog reflects the repository
					// at that moment.
					List<Command> commands = commandPicker.repository.loadCommands();
					CommandPicker.CommandListAdapter adapter16 = new CommandPicker.CommandListAdapter(context, commands);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(it.ettoregallina.raspcontroller.huawei.R.string.seleziona_comando);
					// An empty list gets a message and no item adapter; the cancel button is added
					// in both cases.
					if (!commands.isEmpty()) {
						builder.setAdapter(adapter16, new ClickAction(commandPicker, commands));
					} else {
						builder.setMessage(it.ettoregallina.raspcontroller.huawei.R.string.nessun_comando_trovato);
					}
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.create().show();
				break;

			case 17:
					Context context17 = (Context) first;
					DevicePicker devicePicker = (DevicePicker) second;

					Intrinsics.checkNotNullParameter(context17, "$context");
					Intrinsics.checkNotNullParameter(devicePicker, "this$0");
					// Devices are fetched on each click with no empty check, so an empty list
					// still opens the dialog with its new-device button.
					List<Device> dispositivi = devicePicker.deviceRepository.getDevices();
					DevicePicker.DeviceListAdapter deviceListAdapter = new DevicePicker.DeviceListAdapter(context17, dispositivi);
					AlertDialog.Builder builder2 = new AlertDialog.Builder(context17);
					builder2.setTitle(it.ettoregallina.raspcontroller.huawei.R.string.seleziona_dispositivo);
					// List taps reach DevicePickerClickListener with 0; the neutral new-device
					// button uses 1.
					builder2.setAdapter(deviceListAdapter, new DevicePickerClickListener(devicePicker, 0));
					builder2.setNegativeButton(android.R.string.cancel, null);
					builder2.setNeutralButton(it.ettoregallina.raspcontroller.huawei.R.string.nuovo_dispositivo, new DevicePickerClickListener(devicePicker, 1));
					builder2.create().show();
				break;

			default:
				// The listener itself is not null-checked, so a null one throws at onResult.
				LoadingDialog.Listener listener = (LoadingDialog.Listener) first;
				LoadingDialog loadingDialog = (LoadingDialog) second;

				Intrinsics.checkNotNullParameter(loadingDialog, "this$0");
				listener.onResult(loadingDialog);
			break;

	
		}
	}

	/**
	 * Each constructor fixes kind and stores its two arguments as given; the overload picked is
	 * all that selects the behaviour in onClick.
	 */
	public DispatchClickListener(SearchController.SearchCallbacks first, SearchController second)
	{
		kind = 1;
		this.first = first;
		this.second = second;
	}
	public DispatchClickListener(ErrorDialog first, Class<?> second)
	{
		kind = 2;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(ResourceLoader first, RawResource second)
	{
		kind = 3;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(String[] first, ActivityImpostazioni second)
	{
		kind = 4;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(ActivityWakeOnLan first, String second)
	{
		kind = 5;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(ActivityWakeOnLan first, DatiWol second)
	{
		kind = 6;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(FoundIpAdapter first, HostInfo second)
	{
		kind = 7;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(DeviceAdapter first, Device second)
	{
		kind = 8;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(MenuAdapter first, MenuItem2 second)
	{
		kind = 9;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(CommandAdapter first, Command second)
	{
		kind = 10;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(PathBar first, File second)
	{
		kind = 11;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(GpioPin first, GpioSettingsAdapter.RowHolder second)
	{
		kind = 12;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(ProcessAdapter first, ProcessInfo second)
	{
		kind = 13;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(WidgetAdapter first, UserWidget second)
	{
		kind = 14;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(Function1 first, BottomBar second)
	{
		kind = 15;
		this.first = first;
		this.second = second;
	}
	
	public DispatchClickListener(CommandPicker first, Context second)
	{
		kind = 16;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(Context first, DevicePicker second)
	{
		kind = 17;
		this.first = first;
		this.second = second;
	}

	public DispatchClickListener(LoadingDialog.Listener first, LoadingDialog second)
	{
		kind = 18;
		this.first = first;
		this.second = second;
	}
}
