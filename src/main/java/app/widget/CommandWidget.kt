/*
 * Renders a home-screen widget that, when tapped, opens ActivityShell for a saved device with a
 * queued command. update reads the command stored for this widget and calls showWidget. showWidget
 * builds fresh RemoteViews, attaches a click intent only when the device is found, and pushes the
 * views to AppWidgetManager.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.contextmenu.DeviceManager
import it.Bratatix.raspcontroller.activity.ActivityShell
import it.Bratatix.raspcontroller.appwidget.CommandWidgetProvider
import it.Bratatix.raspcontroller.appwidget.WidgetManager
import it.ettoregallina.raspcontroller.huawei.R

class CommandWidget(context: Context, widgetId: Int):
    WidgetManager(context, widgetId, "comando_widget")
{
    companion object  {
        val providerClass: Class<CommandWidgetProvider> = CommandWidgetProvider::class.java
    }

    public override fun update() {
        // The key includes the widget id, so widget 12 reads comando_12; a missing key passes null
        // as the command.
        showWidget(widgetName, deviceName, preferences.getString("comando_$widgetId", null))
    }

    /**
     * Alias that forwards unchanged to showWidget.
     */
    fun mostraWidget(widgetName: String, deviceName: String?, comando: String?) = showWidget(widgetName, deviceName, comando)

    fun showWidget(widgetName: String, deviceName: String?, comando: String?) {
        val widget = RemoteViews(context.packageName, R.layout.widget_comando)
        widget.setTextViewText(R.id.widget_textview, widgetName)

        // Trovo il dispositivo
        val dispositivo = DeviceManager(context).findDevice(deviceName)
        // With no matching device the widget still shows its name but has no click action.
        if (dispositivo != null) {
            val intent = Intent(context, ActivityShell::class.java)
            intent.putExtra("dispositivo", dispositivo)
            intent.putExtra("comando_in_coda", comando)
            intent.putExtra("is_launched_by_widget", true)
            // PendingIntent matching ignores extras. A fresh action per update makes getActivity create
            // a new intent, so the current command is sent rather than a cached one.
            intent.action = "widget_" + System.currentTimeMillis()
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // starts the shell in a fresh task.
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Using the widget id as request code keeps each widget's PendingIntent separate;
            // FLAG_IMMUTABLE prevents later changes to the intent.
            val pendingIntent = PendingIntent.getActivity(
                context, widgetId, intent, PendingIntent.FLAG_IMMUTABLE)
            widget.setOnClickPendingIntent(R.id.widget_frame, pendingIntent)
        }

        // The whole layout is replaced, so a click action from an earlier update disappears once
        // the device can't be found.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, widget)
    }
}
