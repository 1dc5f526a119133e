/*
 * Reacts to touches on three kinds of view, chosen by the constructor used. The text editor and
 * the shell terminal each bring up the keyboard and take focus. A press button records its press
 * state and starts a background thread on press. Every branch returns false, so the touch is never
 * consumed and the view's own handling still runs.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import app.terminal.PressHoldTask;
import it.Bratatix.raspcontroller.activity.ActivityEditorTesti;
import it.Bratatix.raspcontroller.activity.ActivityShell;
import it.Bratatix.raspcontroller.views.StillPressButton;
import it.Bratatix.raspcontroller.views.TextEditorView;
import it.ettoregallina.raspcontroller.huawei.R;

import jackpal.androidterm.emulatorview.EmulatorView;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                ActivityEditorTesti activityEditorTesti = (ActivityEditorTesti) this.target;
                Intrinsics.checkNotNullParameter(activityEditorTesti, "this$0");
                activityEditorTesti.mostraTastiera((TextEditorView) activityEditorTesti.findViewById(R.id.text_editor_view));
                ((TextEditorView) activityEditorTesti.findViewById(R.id.text_editor_view)).requestFocus();
                return false;
            case 1:
                ActivityShell activityShell = (ActivityShell) this.target;
                Intrinsics.checkNotNullParameter(activityShell, "this$0");
                activityShell.mostraTastiera((EmulatorView) activityShell.findViewById(R.id.emulator_view));
                ((EmulatorView) activityShell.findViewById(R.id.emulator_view)).requestFocus();
                // The shell is also told that the terminal was touched, after focus moves to the
                // emulator view.
                activityShell.onTerminalTouched();
                return false;
            default:
                StillPressButton stillPressButton = (StillPressButton) this.target;
                Intrinsics.checkNotNullParameter(stillPressButton, "this$0");
                // ACTION_DOWN (0) marks the button pressed, records the start time and starts a
                // new non-daemon thread running PressHoldTask for the button.
                if (motionEvent.getAction() == 0) {
                    stillPressButton.setStillPressed(true);
                    stillPressButton.setPressStartTime(System.currentTimeMillis());
                    ThreadsKt.thread(true, false, null, null, -1, new PressHoldTask(stillPressButton));
                }
                // ACTION_UP (1) clears the pressed flag and resets the start time to 0. Other
                // actions, such as move or cancel, leave the state unchanged.
                if (motionEvent.getAction() == 1) {
                    stillPressButton.setStillPressed(false);
                    stillPressButton.setPressStartTime(0);
                    return false;
                }
                return false;
        }
    }

    /**
     * The constructors fix the kind: 0 for the editor, 1 for the shell and 2 for the button. The
     * target is cast back according to kind.
     */
    public ViewTouchListener(ActivityEditorTesti activityEditorTesti) {
        this.kind = 0;
        this.target = activityEditorTesti;
    }

    public ViewTouchListener(StillPressButton stillPressButton) {
        this.kind = 2;
        this.target = stillPressButton;
    }

    public ViewTouchListener(ActivityShell activityShell) {
        this.kind = 1;
        this.target = activityShell;
    }
}
