/*
 * Routes a dialog click to a DevicePicker. Kind 0 treats which as a list index and selects that
 * device. Any other kind ignores which and opens the device activity.
 */
package app.terminal;

import android.content.DialogInterface;

import app.contextmenu.Device;
import it.Bratatix.raspcontroller.views.DevicePicker;

import java.util.ArrayList;

public final class DevicePickerClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DevicePicker picker;

    public DevicePickerClickListener(DevicePicker devicePicker, int kind) {
        this.kind = kind;
        this.picker = devicePicker;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                DevicePicker devicePicker = this.picker;
                // which must be a valid index into getListaDispositivi(); in a list dialog it is
                // the position of the tapped row.
                devicePicker.setSelectedDevice(devicePicker.getListaDispositivi().get(which));
                return;
            }
            // Used for a dialog button rather than a list row, so which is ignored.
            default: {
                DevicePicker devicePicker = this.picker;
                devicePicker.openDeviceActivity();
                return;
            }
        }
    }
}
