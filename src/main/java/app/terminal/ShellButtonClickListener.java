/*
 * Toggles a modifier key on the shell button bar: kind 0 calls toggleCtrl, and any other kind
 * calls toggleAlt. Each call receives the bar, the button this listener was made for and the
 * clicked view.
 */
package app.terminal;

import android.view.View;
import android.widget.Button;

import it.Bratatix.raspcontroller.views.ShellButtonsBar;

public final class ShellButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final ShellButtonsBar buttonsBar;
    public final Button button;

    public ShellButtonClickListener(ShellButtonsBar shellButtonsBar, Button button, int kind) {
        this.kind = kind;
        this.buttonsBar = shellButtonsBar;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ShellButtonsBar.toggleCtrl(buttonsBar, button, view);
                return;
            // Any kind other than 0, not just 1, toggles Alt.
            default:
                ShellButtonsBar.toggleAlt(buttonsBar, button, view);
        }
    }
}
