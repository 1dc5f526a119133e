/*
 * Takes over the positive button of a LoadingDialog or ConfirmDialog once that dialog is shown.
 * AlertDialog buttons exist only after showing, which is why this runs in onShow. Setting the
 * view's own click listener replaces the default button handling, so the dialog is not dismissed
 * automatically. A DispatchClickListener then receives the handler together with the owning
 * dialog.
 */
package app.terminal;

import android.content.DialogInterface;
import android.view.View;

import app.clicks.DispatchClickListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public DialogShowListener(LoadingDialog loadingDialog, LoadingDialog.ClickHandler clickHandler) {
        this.kind = 0;
        this.owner = loadingDialog;
        this.target = clickHandler;
    }

    public DialogShowListener(ConfirmDialog confirmDialog, ConfirmDialog.ClickHandler clickHandler) {
        this.kind = 1;
        this.owner = confirmDialog;
        this.target = clickHandler;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                LoadingDialog loadingDialog = (LoadingDialog) this.owner;
                LoadingDialog.ClickHandler target = (LoadingDialog.ClickHandler) this.target;
                // -1 is DialogInterface.BUTTON_POSITIVE; getButton returns null if the dialog has
                // no positive button, and the next call would then throw.
                View positiveButton = loadingDialog.dialog.getButton(-1);
                positiveButton.setOnClickListener(new DispatchClickListener(target, loadingDialog));
                break;
            }
            // Covers the ConfirmDialog constructor (kind 1).
            default: {
                ConfirmDialog confirmDialog = (ConfirmDialog) this.owner;
                ConfirmDialog.ClickHandler target = (ConfirmDialog.ClickHandler) this.target;
                View positiveButton = confirmDialog.dialog.getButton(-1);
                positiveButton.setOnClickListener(new DispatchClickListener(target, confirmDialog));
                break;
            }
        }
    }
}
