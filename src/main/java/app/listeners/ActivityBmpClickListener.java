/*
 * Handles two click actions for the BMP screen, chosen by the kind given at construction. Kind 0
 * opens the schema screen for the BMP schema type. Any other kind opens a web help page in an
 * external viewer and reports failures with a toast.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.menu.SchemaType;
import app.ui.ToastFactory;
import it.Bratatix.raspcontroller.activity.ActivityBmp;
import it.Bratatix.raspcontroller.activity.ActivitySchemi;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityBmpClickListener implements View.OnClickListener {
    public final int kind;
    public final ActivityBmp activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ActivityBmp activityBmp = this.activity;
                Intrinsics.checkNotNullParameter(activityBmp, "this$0");
                // The launch goes through the companion helper, passing the activity as context
                // and SchemaType.BMP as the schema to show.
                ActivitySchemi.Companion.launch(activityBmp, SchemaType.BMP);
                return;
            default:
                Context context = this.activity;
                Intrinsics.checkNotNullParameter(context, "this$0");
                // ACTION_VIEW lets the system pick an installed app that can show the page.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.app-developer.example/android_apps/raspcontroller/enable_i2c_interface/"));
                try {
                    context.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException unused) {
                    // No app can handle ACTION_VIEW here. Any other exception from startActivity
                    // is reported separately below.
                    ToastFactory.makeText(context, "Browser not found", 0).show();
                    return;
                } catch (Exception unused2) {
                    ToastFactory.makeText(context, "Browser error", 0).show();
                    return;
                }
        }
    }

    public ActivityBmpClickListener(ActivityBmp activityBmp, int kind) {
        this.kind = kind;
        this.activity = activityBmp;
    }
}
