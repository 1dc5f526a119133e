package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import it.Bratatix.raspcontroller.activity.ActivityEditorTesti;

import kotlin.jvm.internal.Intrinsics;

/**
 * Save-dialog buttons. Kind 0 saves the file and sets finishOnSave. Any other kind finishes the
 * activity without saving.
 */
public final class EditorDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActivityEditorTesti activity;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ActivityEditorTesti activityEditorTesti = this.activity;
                Intrinsics.checkNotNullParameter(activityEditorTesti, "this$0");
                activityEditorTesti.saveFile();
                // The activity is not finished here. finishOnSave is left for the activity to
                // act on.
                activityEditorTesti.setFinishOnSave(true);
                return;
            default:
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
        }
    }

    public EditorDialogClickListener(ActivityEditorTesti activityEditorTesti, int kind) {
        this.kind = kind;
        this.activity = activityEditorTesti;
    }
}
