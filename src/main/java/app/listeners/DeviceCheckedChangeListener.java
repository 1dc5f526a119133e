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

    public DeviceCheckedChangeListener(ActivityDispositivo activityDispositivo, int kind) {
        this.kind = kind;
        this.activity = activityDispositivo;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                DeviceCheckedChangeListener.onPasswordChecked(this.activity, compoundButton, isChecked);
                return;
            }
        }
        DeviceCheckedChangeListener.onKeyChecked(this.activity, compoundButton, isChecked);
    }

    /**
     * Checked shows the password layout and hides the key layout; 0 is View.VISIBLE, 8 View.GONE.
     * isChecked ^ true is the same as !isChecked.
     */
    public static final void onPasswordChecked(ActivityDispositivo activityDispositivo, CompoundButton compoundButton, boolean isChecked) {
        ((LinearLayout)activityDispositivo.findViewById(R.id.passwordLayout)).setVisibility(isChecked ? 0 : 8);
        ((EditText)activityDispositivo.findViewById(R.id.passwordEditText)).setEnabled(isChecked);
        ((LinearLayout)activityDispositivo.findViewById(R.id.chiaveLayout)).setVisibility(isChecked ^ true ? 0 : 8);
        ((EditText)activityDispositivo.findViewById(R.id.chiaveEditText)).setEnabled(isChecked ^ true);
        ((EditText)activityDispositivo.findViewById(R.id.sudoPasswordEditText)).setEnabled(isChecked ^ true);
    }

    /**
     * Mirror of onPasswordChecked with isChecked inverted: checking the key switch has the same effect as
     * unchecking the password switch.
     */
    public static final void onKeyChecked(ActivityDispositivo activityDispositivo, CompoundButton compoundButton, boolean isChecked) {
        ((LinearLayout)activityDispositivo.findViewById(R.id.passwordLayout)).setVisibility(isChecked ? 8 : 0);
        ((EditText)activityDispositivo.findViewById(R.id.passwordEditText)).setEnabled(isChecked ^ true);
        ((LinearLayout)activityDispositivo.findViewById(R.id.chiaveLayout)).setVisibility(isChecked ? 0 : 8);
        ((EditText)activityDispositivo.findViewById(R.id.chiaveEditText)).setEnabled(isChecked);
        ((EditText)activityDispositivo.findViewById(R.id.sudoPasswordEditText)).setEnabled(isChecked);
    }
}
