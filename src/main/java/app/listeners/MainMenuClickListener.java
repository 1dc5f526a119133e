/*
 * Starts either the schema list or the resource list screen from the main menu, depending on the
 * kind fixed at construction. Both use an explicit intent with no extras and expect no result.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import it.Bratatix.raspcontroller.activity.ActivityListaRisorse;
import it.Bratatix.raspcontroller.activity.ActivityListaSchemi;
import it.Bratatix.raspcontroller.activity.ActivityMain;

public final class MainMenuClickListener implements View.OnClickListener {
    public final ActivityMain activity;
    // 0 opens the schema list, any other value the resource list
    public final int kind;

    public MainMenuClickListener(ActivityMain activityMain, int kind) {
        this.kind = kind;
        this.activity = activityMain;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 is matched. Values such as 1 or 7 all reach openResources.
        switch (this.kind) {
            case 0: {
                MainMenuClickListener.openSchemes(this.activity, view);
                return;
            }
        }
        MainMenuClickListener.openResources(this.activity, view);
    }

    public static final void openSchemes(ActivityMain activityMain, View view) {
        activityMain.startActivity(new Intent(activityMain, ActivityListaSchemi.class));
    }

    public static final void openResources(ActivityMain activityMain, View view) {
        activityMain.startActivity(new Intent(activityMain, ActivityListaRisorse.class));
    }
}
