/*
 * Swaps which of two views is shown. Kind 0 makes the first view visible and the second gone; any
 * other kind does the reverse. 0 is View.VISIBLE and 8 is View.GONE, so the hidden view also gives
 * up its space in the layout.
 */
package app.terminal;

import android.view.View;

public final class ViewToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final View firstView;
    public final View secondView;

    public ViewToggleClickListener(View firstView, View secondView, int kind) {
        this.kind = kind;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                View buttonsBar = this.firstView;
                View editTextButton = this.secondView;
                // Visibility is set on both views, so only one of them is ever displayed after a
                // click, whatever their state was before.
                buttonsBar.setVisibility(0);
                editTextButton.setVisibility(8);
                return;
            }
            // Any kind other than 0 hides the first view and shows the second.
            default: {
                View buttonsBar = this.firstView;
                View editTextButton = this.secondView;
                buttonsBar.setVisibility(8);
                editTextButton.setVisibility(0);
                return;
            }
        }
    }
}
