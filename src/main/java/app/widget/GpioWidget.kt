/*
 * Widget that opens ActivityGpio for its saved device when tapped. update passes the stored name
 * and device to showWidget, which rebuilds the layout and pushes it through AppWidgetManager.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.contextmenu.DeviceManager
import it.Bratatix.raspcontroller.activity.ActivityGpio
import it.Bratatix.raspcontroller.appwidget.GpioWidgetProvider
import it.Bratatix.raspcontroller.appwidget.WidgetManager
import it.ettoregallina.raspcontroller.huawei.R

class GpioWidget(context: Context, widgetId: Int):
    WidgetManager(context, widgetId, "gpio_widget")
{
    companion object {
        val providerClass: Class<GpioWidgetProvider> = GpioWidgetProvider::class.java
    }

    public override fun update() {
        showWidget(widgetName, deviceName)
    }

    /**
     * Alias that forwards unchanged to showWidget.
     */
    fun mostraWidget(widgetName: String, deviceName: String?) = showWidget(widgetName, deviceName)

    fun showWidget(widgetName: String, deviceName: String?) {
        val widget = RemoteViews(context.packageName, R.layout.widget_gpio)
        widget.setTextViewText(R.id.widget_textview, widgetName)

        val dispositivo = DeviceManager(context).findDevice(deviceName)
        // If the device isn't found, the label is still shown but tapping does nothing.
        if (dispositivo != null) {
            val intent =Intent(context, ActivityGpio::class.java)
            intent.putExtra("dispositivo", dispositivo)
            // A unique action per update makes PendingIntent.getActivity build a new
            // intent, so the current device extra is used.
            intent.action = "widget_" + System.currentTimeMillis()
            // NEW_TASK allows starting from a non-activity context; CLEAR_TASK opens the GPIO
            // screen in a fresh task.
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // The widget id as request code keeps separate PendingIntents for different widgets.
            val pendingIntent = PendingIntent.getActivity(
                context, widgetId, intent, PendingIntent.FLAG_IMMUTABLE)
            widget.setOnClickPendingIntent(R.id.widget_frame, pendingIntent)
        }

        // Replaces the whole layout, so an old click action is removed when the device is gone.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, widget)
    }
}
