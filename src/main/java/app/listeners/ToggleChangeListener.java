/*
 * Reacts to a switch change in one of two widget-setup screens, chosen by the constructor used.
 * Type 0 enables or disables the delay label and delay input of the user widget setup activity
 * together with the switch, so the delay can be edited only while the switch is on. Type 1 hands
 * the switch state to ResultConfigWidget.setRowsVisible.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.terminal.ResultConfigWidget;
import it.Bratatix.raspcontroller.activity.ActivityUserWidgetConfig;
import it.ettoregallina.raspcontroller.huawei.R;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;

    /**
     * An ActivityUserWidgetConfig for type 0 and a ResultConfigWidget for type 1; the cast in
     * onCheckedChanged relies on that pairing.
     */
    public final Object owner;

    public ToggleChangeListener(ActivityUserWidgetConfig activityUserWidgetConfig) {
        this.type = 0;
        this.owner = activityUserWidgetConfig;
    }

    public ToggleChangeListener(ResultConfigWidget resultConfigWidget) {
        this.type = 1;
        this.owner = resultConfigWidget;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (type) {
            case 0:
                ActivityUserWidgetConfig activityUserWidgetConfig = (ActivityUserWidgetConfig) owner;
                // Both views are looked up again on each change and must exist in the activity's
                // layout, or the call fails.
                Intrinsics.checkNotNullParameter(activityUserWidgetConfig, "this$0");
                ((TextView) activityUserWidgetConfig.findViewById(R.id.delay_textview)).setEnabled(isChecked);
                ((EditText) activityUserWidgetConfig.findViewById(R.id.delay_edittext)).setEnabled(isChecked);
                return;
            default:
                ResultConfigWidget resultConfigWidget = (ResultConfigWidget) owner;
                Intrinsics.checkNotNullParameter(resultConfigWidget, "this$0");
                resultConfigWidget.setRowsVisible(isChecked);
                return;
        }
    }
}
