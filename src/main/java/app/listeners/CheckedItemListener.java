/*
 * Mirrors each checkbox toggle of a multi-choice dialog into a boolean array shared with the code
 * that built the dialog, which reads the final choices later. All three type branches write the
 * same slot; only the default one also requires a non-null dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int type;

    public final boolean[] checked;

    public CheckedItemListener(boolean[] checked, int type) {
        this.type = type;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        switch (this.type) {
            case 0:
                boolean[] checkedItems = this.checked;
                Intrinsics.checkNotNullParameter(checkedItems, "$checked");
                // which is the item position, so the array must be at least as long as the item
                // list.
                checkedItems[which] = isChecked;
                return;
            case 1:
                boolean[] checkedItems2 = this.checked;
                Intrinsics.checkNotNullParameter(checkedItems2, "$checked");
                checkedItems2[which] = isChecked;
                return;
            default:
                boolean[] checkedItems3 = this.checked;
                Intrinsics.checkNotNullParameter(checkedItems3, "$checked");
                Intrinsics.checkNotNullParameter(dialogInterface, "$noName_0");
                checkedItems3[which] = isChecked;
                return;
        }
    }
}
