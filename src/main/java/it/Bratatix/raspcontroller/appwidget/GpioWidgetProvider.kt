package it.Bratatix.raspcontroller.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

import app.widget.GpioWidget

/**
 * Class used to handle GpioWidget App Widget broadcasts from the system,
 * delegate as many of them as possible to the
 * [GpioWidget] class.
 * Furthermore, deleting a widget removes its `SharedPreference` entries.
 */
class GpioWidgetProvider : AppWidgetProvider() {
    //Metodo invocato quando viene aggiunto (creato) almeno 1 widget e quando gli intervalli di aggiornamento sono scaduti
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val widget = GpioWidget(context, appWidgetId)
            // Redraws from the stored names. A widget with nothing saved gets empty strings from
            // WidgetManager's defaults.
            widget.showWidget(widget.widgetName, widget.deviceName)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val widget = GpioWidget(
                context,
                appWidgetId
            )
            val prefs = widget.preferences
            val editor = prefs.edit()
            // GPIO widgets store only the name and device keys, so only these two are removed.
            editor.remove(WidgetManager.KEY_WIDGET_NAME + widget.widgetId)
            editor.remove(WidgetManager.KEY_DEVICE_NAME + widget.widgetId)
            editor.apply()
        }
    }
}
