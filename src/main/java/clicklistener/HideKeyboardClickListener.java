/*
 * Hides the soft keyboard tied to a given EditText whenever a dialog button is pressed.
 */
package clicklistener;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class HideKeyboardClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final InputMethodManager inputMethodManager;
    public final EditText editText;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The window token is read at click time, so the field must still be attached to a window.
        // Flags 0 sets neither the implicit-only nor the not-always condition on the hide request.
        this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
    }

    public HideKeyboardClickListener(InputMethodManager inputMethodManager, EditText editText, int kind) {
        this.kind = kind;
        this.inputMethodManager = inputMethodManager;
        this.editText = editText;
    }
}
