/*
 * Handles a confirm click for two owners, chosen by which constructor built the listener: the
 * splash activity (kind 0) or the password manager (kind 1). The flag captured at construction
 * decides the action. The owner is stored as Object and cast back according to kind, so kind and
 * owner type must match.
 */
package app.listeners;

import android.content.DialogInterface;

import app.clicks.DeviceStore;
import app.purchase.PasswordManager;
import it.Bratatix.raspcontroller.activity.ActivitySplash;
import it.ettoregallina.raspcontroller.huawei.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final boolean flag;
    public final Object owner;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                boolean z = this.flag;
                ActivitySplash activitySplash = (ActivitySplash) this.owner;
                Intrinsics.checkNotNullParameter(activitySplash, "this$0");
                // With the flag set, the store listing for a package name read from string
                // resources is opened. Otherwise the app's own listing is opened. In both cases
                // the splash activity then finishes.
                if (z) {
                    DeviceStore storePagamenti = new DeviceStore(activitySplash);
                    String pkg_rk_h;
                    String expression;
                    if (Intrinsics.areEqual("huawei", "huawei")) {
                        pkg_rk_h = activitySplash.getString(R.string.pkg_rk_h);
                        expression = "context.getString(R.string.pkg_rk_h)";
                    } else {
                        pkg_rk_h = activitySplash.getString(R.string.pkg_rk);
                        expression = "context.getString(R.string.pkg_rk)";
                    }
                    Intrinsics.checkNotNullExpressionValue(pkg_rk_h, expression);
                    storePagamenti.openStoreListing(pkg_rk_h);
                } else {
                    new DeviceStore(activitySplash).openOwnStoreListing();
                }
                activitySplash.finish();
                return;
            default:
                boolean z2 = this.flag;
                PasswordManager passwordManager = (PasswordManager) this.owner;
                Intrinsics.checkNotNullParameter(passwordManager, "this$0");
                // Without the flag, this click does nothing.
                if (z2) {
                    passwordManager.showPasswordDialog();
                    return;
                }
                return;
        }
    }

    /**
     * Kind 0 pairs with an ActivitySplash owner. The other constructor sets kind 1 for a
     * PasswordManager.
     */
    public ConfirmDialogClickListener(boolean z, ActivitySplash activitySplash) {
        this.kind = 0;
        this.flag = z;
        this.owner = activitySplash;
    }

    public ConfirmDialogClickListener(boolean z, PasswordManager passwordManager) {
        this.kind = 1;
        this.flag = z;
        this.owner = passwordManager;
    }
}
