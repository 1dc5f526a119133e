/*
 * Lets one listener class serve every key button on the shell button bar. The kind given at
 * construction selects which static ShellButtonsBar method runs on click. The bar and the clicked
 * view are passed to that method.
 */
package app.terminal;

import android.view.View;

import it.Bratatix.raspcontroller.views.ShellButtonsBar;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShellButtonsClickListener implements View.OnClickListener {
    public final int kind;
    public final ShellButtonsBar buttonsBar;

    public ShellButtonsClickListener(ShellButtonsBar shellButtonsBar, int kind) {
        this.kind = kind;
        this.buttonsBar = shellButtonsBar;
    }

    @Override
    public final void onClick(View view) {
        ShellButtonsBar shellButtonsBar = this.buttonsBar;
        // Mapping: 0 Tab, 1 to 8 F1 to F8, 9 Escape, 10 to 13 F9 to F12, 14 and 15 hide the bar,
        // 16 to 19 up, down, left and right arrows, 20 Home, anything else End.
        switch (this.kind) {
            case 0:
                ShellButtonsBar.sendTab(shellButtonsBar, view);
                return;
            case 1:
                ShellButtonsBar.sendF1(shellButtonsBar, view);
                return;
            case 2:
                ShellButtonsBar.sendF2(shellButtonsBar, view);
                return;
            case 3:
                ShellButtonsBar.sendF3(shellButtonsBar, view);
                return;
            case 4:
                ShellButtonsBar.sendF4(shellButtonsBar, view);
                return;
            case 5:
                ShellButtonsBar.sendF5(shellButtonsBar, view);
                return;
            case 6:
                ShellButtonsBar.sendF6(shellButtonsBar, view);
                return;
            case 7:
                ShellButtonsBar.sendF7(shellButtonsBar, view);
                return;
            case 8:
                ShellButtonsBar.sendF8(shellButtonsBar, view);
                return;
            // Escape sits between F8 and F9, so past 8 the kind no longer equals the function key
            // number: kind 10 sends F9 and kind 13 sends F12.
            case 9:
                ShellButtonsBar.sendEscape(shellButtonsBar, view);
                return;
            case 10:
                ShellButtonsBar.sendF9(shellButtonsBar, view);
                return;
            case 11:
                ShellButtonsBar.sendF10(shellButtonsBar, view);
                return;
            case 12:
                ShellButtonsBar.sendF11(shellButtonsBar, view);
                return;
            case 13:
                ShellButtonsBar.sendF12(shellButtonsBar, view);
                return;
            // Hides the default bar first and then notifies the optional hide callback; the
            // callback is a Kotlin Function0 and is skipped when none is set.
            case 14: {
                shellButtonsBar.setDefaultBarVisible(false);
                Function0<Unit> hideButtonPressedListener = shellButtonsBar.getHideButtonPressedListener();
                if (hideButtonPressedListener != null) {
                    hideButtonPressedListener.invoke();
                }
                return;
            }
            // Does exactly the same as kind 14, so two buttons can share the hide behavior.
            case 15: {
                shellButtonsBar.setDefaultBarVisible(false);
                Function0<Unit> hideButtonPressedListener = shellButtonsBar.getHideButtonPressedListener();
                if (hideButtonPressedListener != null) {
                    hideButtonPressedListener.invoke();
                }
                return;
            }
            case 16:
                ShellButtonsBar.sendUpArrow(shellButtonsBar, view);
                return;
            case 17:
                ShellButtonsBar.sendDownArrow(shellButtonsBar, view);
                return;
            case 18:
                ShellButtonsBar.sendLeftArrow(shellButtonsBar, view);
                return;
            case 19:
                ShellButtonsBar.sendRightArrow(shellButtonsBar, view);
                return;
            case 20:
                ShellButtonsBar.sendHome(shellButtonsBar, view);
                return;
            // Catches kind 21 and any unexpected value, so an unknown kind sends End instead of
            // doing nothing.
            default:
                ShellButtonsBar.sendEnd(shellButtonsBar, view);
                return;
        }
    }
}
