/*
 * Handles the settings screen's reset dialog by type: type 0 closes the activity, and any other
 * type resets the app. A reset runs in a set order: it first redraws every placed GPIO, command
 * and shutdown/reboot widget with the deleted message, then releases the ids held by those three
 * widget providers, and only then clears the app's data and restarts it.
 */
package app.listeners;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;

import app.util.PackageUtils;
import app.widget.CommandWidget;
import app.widget.GpioWidget;
import app.widget.ShutdownRebootWidget;
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni;
import it.Bratatix.raspcontroller.appwidget.CommandWidgetProvider;
import it.Bratatix.raspcontroller.appwidget.GpioWidgetProvider;
import it.Bratatix.raspcontroller.appwidget.SpegniRiavviaWidgetProvider;
import it.Bratatix.raspcontroller.appwidget.WidgetManager;
import it.ettoregallina.raspcontroller.huawei.R;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ResetAppListener implements DialogInterface.OnClickListener {

    public final int type;

    public final ActivityImpostazioni activity;

    public ResetAppListener(ActivityImpostazioni activityImpostazioni, int type) {
        this.type = type;
        this.activity = activityImpostazioni;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                ActivityImpostazioni activityImpostazioni = this.activity;
                Intrinsics.checkNotNullParameter(activityImpostazioni, "this$0");
                activityImpostazioni.finish();
                return;
            default:
                ActivityImpostazioni activityImpostazioni2 = this.activity;
                Intrinsics.checkNotNullParameter(activityImpostazioni2, "this$0");
                // Widget ids are listed per provider class; each id is redrawn with the deleted
                // text and a null second argument.
                for (int widgetId : WidgetManager.Companion.getWidgetIds(activityImpostazioni2, GpioWidget.Companion.getProviderClass())) {
                    new GpioWidget(activityImpostazioni2, widgetId).showWidget(activityImpostazioni2.getString(R.string.cancellato), null);
                }
                for (int widgetId2 : WidgetManager.Companion.getWidgetIds(activityImpostazioni2, CommandWidget.Companion.getProviderClass())) {
                    new CommandWidget(activityImpostazioni2, widgetId2).showWidget(activityImpostazioni2.getString(R.string.cancellato), null, null);
                }
                for (int widgetId3 : WidgetManager.Companion.getWidgetIds(activityImpostazioni2, ShutdownRebootWidget.Companion.getProviderClass())) {
                    // Shutdown/reboot widgets use refreshViews with the message, unlike the two
                    // widget types above.
                    new ShutdownRebootWidget(activityImpostazioni2, widgetId3).refreshViews(activityImpostazioni2.getString(R.string.cancellato));
                }
                // PackageUtils wraps the activity context and is used below for the widget
                // manager, data clearing and restart.
                PackageUtils packageUtils = new PackageUtils(activityImpostazioni2);
                // Release the ids of every widget placed by the app
                Class<?>[] providerClasses = {GpioWidgetProvider.class, CommandWidgetProvider.class,
                        SpegniRiavviaWidgetProvider.class};
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(packageUtils.context);
                // The bound 3 is the length of providerClasses, so adding a provider means
                // changing both.
                for (int index = 0; index < 3; index++) {
                    Class<?> providerClass = providerClasses[index];
                    // Lists every id the system has bound to this provider for the app, including
                    // widgets redrawn above.
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(packageUtils.context, providerClass));
                    // A new host with id 0 is made for each provider; deleteAppWidgetId frees each
                    // id so the system drops the widget.
                    AppWidgetHost host = new AppWidgetHost(packageUtils.context, 0);
                    for (int appWidgetId : appWidgetIds) {
                        host.deleteAppWidgetId(appWidgetId);
                    }
                }
                // Data is cleared only after the widgets are updated and released, so those steps
                // still run against the app as it was.
                packageUtils.clearAppData();
                packageUtils.restartApp();
                return;
        }
    }
}
