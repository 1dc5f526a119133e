package it.Bratatix.raspcontroller.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

import app.widget.CommandWidget

/**
 * Class used to handle ActionCommand App Widget broadcasts from the system,
 * delegate as many of them as possible to the
 * [CommandWidget] class.
 * Furthermore, deleting a widget removes its `SharedPreference` entries.
 */
class CommandWidgetProvider : AppWidgetProvider() {
    //Metodo invocato quando viene AGGIUNTO (creato) almeno 1 widget e quando gli intervalli di aggiornamento sono scaduti
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // For an empty array this is -1, so 0..-1 is an empty range and no widget is updated.
        val lastWidget = appWidgetIds.size - 1
        for (i in 0..lastWidget) {
            CommandWidget(context, appWidgetIds[i]).update()
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val widgetManager = CommandWidget(
                context,
                appWidgetId
            )
            val prefs = widgetManager.preferences
            val editor = prefs.edit()
            // Keys are a prefix plus the widget id, e.g. "comando_12" for widget 12. Command
            // widgets also store "comando_" and "last_time_" entries, so all four are removed.
            editor.remove(WidgetManager.KEY_WIDGET_NAME + widgetManager.widgetId)
            editor.remove(WidgetManager.KEY_DEVICE_NAME + widgetManager.widgetId)
            editor.remove("comando_" + widgetManager.widgetId)
            editor.remove("last_time_" + widgetManager.widgetId)
            editor.apply()
        }
    }
}
