package app.listeners;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.Bratatix.raspcontroller.activity.ActivityDispositivo;
import it.ettoregallina.raspcontroller.huawei.R;

/**
 * Each handler sets both the password and key layouts, so exactly one of the two login methods is
 * visible and enabled.
 */
public final class DeviceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ActivityDispositivo activity;
    // 0 for the password switch, any other value for the key switch
    public final int kind;

    public DeviceCheckedChangeListener(ActivityDispositivo activityDispositivo, int n) {
        this.kind = n;
        this.activity = activityDispositivo;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        switch (this.kind) {
            case 0: {
                DeviceCheckedChangeListener.onPasswordChecked(this.activity, compoundButton, bl);
                return;
            }
        }
        DeviceCheckedChangeListener.onKeyChecked(this.activity, compoundButton, bl);
    }

    /**
     * Checked shows the password layout and hides the key layout; 0 is View.VISIBLE, 8 View.GONE.
     * bl ^ true is the same as !bl.
     */
    public static final void onPasswordChecked(ActivityDispositivo activityDispositivo, CompoundButton compoundButton, boolean bl) {
        ((LinearLayout)activityDispositivo.findViewById(R.id.passwordLayout)).setVisibility(bl ? 0 : 8);
        ((EditText)activityDispositivo.findViewById(R.id.passwordEditText)).setEnabled(bl);
        ((LinearLayout)activityDispositivo.findViewById(R.id.chiaveLayout)).setVisibility(bl ^ true ? 0 : 8);
        ((EditText)activityDispositivo.findViewById(R.id.chiaveEditText)).setEnabled(bl ^ true);
        ((EditText)activityDispositivo.findViewById(R.id.sudoPasswordEditText)).setEnabled(bl ^ true);
    }

    /**
     * Mirror of onPasswordChecked with bl inverted: checking the key switch has the same effect as
     * unchecking the password switch.
     */
    public static final void onKeyChecked(ActivityDispositivo activityDispositivo, CompoundButton compoundButton, boolean bl) {
        ((LinearLayout)activityDispositivo.findViewById(R.id.passwordLayout)).setVisibility(bl ? 8 : 0);
        ((EditText)activityDispositivo.findViewById(R.id.passwordEditText)).setEnabled(bl ^ true);
        ((LinearLayout)activityDispositivo.findViewById(R.id.chiaveLayout)).setVisibility(bl ? 0 : 8);
        ((EditText)activityDispositivo.findViewById(R.id.chiaveEditText)).setEnabled(bl);
        ((EditText)activityDispositivo.findViewById(R.id.sudoPasswordEditText)).setEnabled(bl);
    }
}
