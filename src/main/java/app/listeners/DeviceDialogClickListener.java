/*
 * Handles two dialog confirmations, chosen by which constructor built the listener. Kind 0 applies
 * a text size picked with a seek bar in the text editor and saves it to preferences. Kind 1
 * deletes a device from the main screen. It clears the device's entries in the listed preference
 * stores, removes the device from the manager along with its key file, updates the list adapter,
 * drops its SSH host key when no other device shares its host and port, and marks its home-screen
 * widgets as deleted. What the target, position and owner fields hold depends on kind.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import app.camera.CameraSettings;
import app.camera.UsbCameraSettings;
import app.contextmenu.Device;
import app.contextmenu.DeviceAdapter;
import app.contextmenu.DeviceManager;
import app.sftp.HostKeyStore;
import app.sftp.SshHostKey;
import app.ixmera.UserWidgetStore;
import app.settings.PreferenceStore;
import app.widget.CommandWidget;
import app.widget.GpioWidget;
import app.widget.ShutdownRebootWidget;
import minevia.BmpSettings;
import it.Bratatix.raspcontroller.activity.ActivityEditorTesti;
import it.Bratatix.raspcontroller.activity.ActivityMain;
import it.Bratatix.raspcontroller.appwidget.WidgetManager;
import it.Bratatix.raspcontroller.views.TextEditorView;
import it.ettoregallina.raspcontroller.huawei.R;
import sensor.dht.DeviceSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The value is 0 for the editor text size dialog and 1 for device deletion, and only the
     * constructors set it.
     */
    public final int kind;
    public final Object target;
    /**
     * For kind 0 this holds the offset added to the seek bar progress. For kind 1 it holds the
     * device's index in the adapter list.
     */
    public final int position;
    public final Object owner;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                SeekBar seekBar = (SeekBar) this.target;
                int offset = this.position;
                ActivityEditorTesti activityEditorTesti = (ActivityEditorTesti) this.owner;
                Intrinsics.checkNotNullParameter(activityEditorTesti, "this$0");
                // The offset maps bar progress onto a text size: progress 10 with offset 8 gives
                // 18, applied in sp (unit 2).
                int progress = seekBar.getProgress() + offset;
                ((TextEditorView) activityEditorTesti.findViewById(R.id.text_editor_view)).setTextSize(2, (float) progress);
                // The size is persisted under text_editor_text_size in the default preferences,
                // written asynchronously by apply.
                activityEditorTesti.getDefaultPreferences().edit().putInt("text_editor_text_size", progress).apply();
                return;
            default:
                ActivityMain activityMain = (ActivityMain) this.target;
                Device device = (Device) this.owner;
                int position = this.position;
                Intrinsics.checkNotNullParameter(activityMain, "this$0");
                Intrinsics.checkNotNullParameter(device, "$dispositivo");
                String name = device.getName();
                Intrinsics.checkNotNullParameter(name, "nomeDispositivo");
                // GPIO configuration and ordering are kept in two preference files keyed by device
                // name, so removing that key drops the device's entries from both.
                SharedPreferences sharedPreferences = activityMain.getSharedPreferences("gpio_configuration_list", 0);
                SharedPreferences sharedPreferences2 = activityMain.getSharedPreferences("gpio_order_list", 0);
                sharedPreferences.edit().remove(name).apply();
                sharedPreferences2.edit().remove(name).apply();
                // Each per-device store keeps its JSON under the device name in its own file.
                for (PreferenceStore store : new PreferenceStore[]{new DeviceSettings(activityMain, name), new CameraSettings(activityMain, name),
                        new UsbCameraSettings(activityMain, name), new UserWidgetStore(activityMain, name), new BmpSettings(activityMain, name)}) {
                    activityMain.getSharedPreferences(store.storageName(), 0).edit().remove(name).apply();
                }
                // A null deviceManager means it was never initialized, and an
                // UninitializedPropertyAccessException is thrown at the end of this branch. The
                // preferences above have already been cleared by then.
                DeviceManager deviceManager = activityMain.deviceManager;
                if (deviceManager != null) {
                    deviceManager.removeDevice(device.getName());
                    // If the device has a key path and the file still exists, the file is deleted
                    // with the device. A failed delete is ignored.
                    String keyPath = device.getKeyPath();
                    if (keyPath != null) {
                        File file = new File(keyPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    DeviceAdapter deviceAdapter = activityMain.deviceAdapter;
                    if (deviceAdapter != null) {
                        // An out-of-range position skips the list update, but the rest of the
                        // cleanup still runs. Removing index 2 from five items leaves four, so the
                        // range notification covers indices 2 and 3, the items that moved up.
                        if (position < deviceAdapter.getDevices().size()) {
                            deviceAdapter.getDevices().remove(position);
                            deviceAdapter.notifyItemRemoved(position);
                            deviceAdapter.notifyItemRangeChanged(position, deviceAdapter.getDevices().size() - position);
                            // Marks the list order as changed, since later items shifted up.
                            deviceAdapter.setOrderChanged(true);
                        }
                        activityMain.invalidateOptionsMenu();
                        DeviceManager deviceManager2 = activityMain.deviceManager;
                        if (deviceManager2 != null) {
                            // Collects the host and port pair of every device still registered.
                            // The deleted device was removed from the manager above, so it is not
                            // among them.
                            ArrayList arrayList = (ArrayList) deviceManager2.getDevices();
                            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                            Iterator it2 = arrayList.iterator();
                            while (it2.hasNext()) {
                                Device device2 = (Device) it2.next();
                                arrayList2.add(new Pair(device2.getIpAddress(), Integer.valueOf(device2.getPort())));
                            }
                            // Host keys are dropped only when no remaining device uses the same host and port
                            if (!arrayList2.contains(new Pair(device.getIpAddress(), Integer.valueOf(device.getPort())))) {
                                HostKeyStore hostKeyStore = new HostKeyStore(activityMain);
                                String ipAddress = device.getIpAddress();
                                int port = device.getPort();
                                Intrinsics.checkNotNullParameter(ipAddress, "host");
                                // Host keys are loaded into a mutable list and the first entry
                                // with the same host and port is removed. The list is saved back
                                // even when no entry matched.
                                List<SshHostKey> hostKeys = CollectionsKt.toMutableList(hostKeyStore.loadHostKeys());
                                ArrayList arrayList3 = (ArrayList) hostKeys;
                                Iterator it3 = arrayList3.iterator();
                                Object obj;
                                boolean matches;
                                while (true) {
                                    if (!it3.hasNext()) {
                                        obj = null;
                                        break;
                                    }
                                    obj = it3.next();
                                    SshHostKey sshHostKey = (SshHostKey) obj;
                                    if (Intrinsics.areEqual(sshHostKey.getHost(), ipAddress) && sshHostKey.getPort() == port) {
                                        matches = true;
                                    } else {
                                        matches = false;
                                    }
                                    if (matches) {
                                        break;
                                    }
                                }
                                SshHostKey sshHostKey2 = (SshHostKey) obj;
                                // Only the first matching key is removed, so any further
                                // duplicates for the same host and port stay stored.
                                if (sshHostKey2 != null) {
                                    arrayList3.remove(sshHostKey2);
                                }
                                hostKeyStore.saveHostKeys(hostKeys);
                            }
                            activityMain.updateEmptyState();
                            GpioWidget.Companion companion2 = GpioWidget.Companion;
                            String name2 = device.getName();
                            Objects.requireNonNull(companion2);
                            Intrinsics.checkNotNullParameter(name2, "oldDeviceName");
                            // Each GPIO widget bound to the deleted device's name is redrawn with
                            // the deleted label instead of device data. Command and
                            // shutdown/reboot widgets follow the same pattern under their own
                            // widget type keys.
                            for (Number number : (ArrayList<Number>) (ArrayList) WidgetManager.Companion.findWidgetIdsByDevice(activityMain, name2, "gpio_widget")) {
                                new GpioWidget(activityMain, number.intValue()).showWidget(activityMain.getString(R.string.cancellato), null);
                            }
                            CommandWidget.Companion companion3 = CommandWidget.Companion;
                            String name3 = device.getName();
                            Objects.requireNonNull(companion3);
                            Intrinsics.checkNotNullParameter(name3, "oldDeviceName");
                            for (Number number2 : (ArrayList<Number>) (ArrayList) WidgetManager.Companion.findWidgetIdsByDevice(activityMain, name3, "comando_widget")) {
                                new CommandWidget(activityMain, number2.intValue()).showWidget(activityMain.getString(R.string.cancellato), null, null);
                            }
                            ShutdownRebootWidget.Companion companion4 = ShutdownRebootWidget.Companion;
                            String name4 = device.getName();
                            Objects.requireNonNull(companion4);
                            Intrinsics.checkNotNullParameter(name4, "oldDeviceName");
                            for (Number number3 : (ArrayList<Number>) (ArrayList) WidgetManager.Companion.findWidgetIdsByDevice(activityMain, name4, "spegni_riavvia_widget")) {
                                // Shutdown/reboot widgets refresh their views with the label
                                // instead of going through showWidget.
                                new ShutdownRebootWidget(activityMain, number3.intValue()).refreshViews(activityMain.getString(R.string.cancellato));
                            }
                            return;
                        }
                        // Reached only when the second read of deviceManager finds it null.
                        Intrinsics.throwUninitializedPropertyAccessException("gestoreDispositivo");
                        throw null;
                    }
                    // A null adapter throws here, after the device and its key file were already
                    // removed from the manager.
                    Intrinsics.throwUninitializedPropertyAccessException("dispositiviAdapter");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("gestoreDispositivo");
                throw null;
        }
    }

    /**
     * For kind 0, the offset is stored in the position field.
     */
    public DeviceDialogClickListener(SeekBar seekBar, int offset, ActivityEditorTesti activityEditorTesti) {
        this.kind = 0;
        this.target = seekBar;
        this.position = offset;
        this.owner = activityEditorTesti;
    }

    /**
     * For kind 1, the activity goes in target and the device in owner, whereas kind 0 keeps the
     * activity in owner.
     */
    public DeviceDialogClickListener(ActivityMain activityMain, Device device, int position) {
        this.kind = 1;
        this.target = activityMain;
        this.owner = device;
        this.position = position;
    }
}
