/*
 * Routes clicks on the DS18B20 screen's buttons. Each instance is built with a kind, and onClick
 * turns that kind into one of two static actions: launching the schema screen for
 * SchemaType.DS18B20, or sending a VIEW intent for a web guide. The activity is held only as the
 * context these actions start from.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.menu.SchemaType;
import app.ui.ToastFactory;
import it.Bratatix.raspcontroller.activity.ActivityDS18B20;
import it.Bratatix.raspcontroller.activity.ActivitySchemi;

public final class DS18B20ClickListener implements View.OnClickListener {
    public final ActivityDS18B20 activity;
    // 0 opens the wiring schema, any other value the online guide
    public final int kind;

    public DS18B20ClickListener(ActivityDS18B20 activityDS18B20, int kind) {
        this.kind = kind;
        this.activity = activityDS18B20;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 has a case. Every other value, for example 1 or -1, leaves the switch and
        // reaches openGuide.
        switch (this.kind) {
            case 0: {
                DS18B20ClickListener.openSchema(this.activity, view);
                return;
            }
        }
        DS18B20ClickListener.openGuide(this.activity, view);
    }

    public static final void openSchema(ActivityDS18B20 activityDS18B20, View view) {
        ActivitySchemi.Companion.launch(activityDS18B20, SchemaType.DS18B20);
    }

    public static final void openGuide(ActivityDS18B20 activityDS18B20, View view) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.developer.example/android_apps/raspcontroller/enable_1wire_interface/"));
        // ActivityNotFoundException has to be caught before the general Exception or this would
        // not compile. With no app to handle the VIEW intent, the user gets a toast instead of a
        // crash.
        try {
            activityDS18B20.startActivity(intent);
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            ToastFactory.makeText(activityDS18B20, "Browser not found", 0).show();
        }
        catch (Exception exception) {
            ToastFactory.makeText(activityDS18B20, "Browser error", 0).show();
        }
    }
}
