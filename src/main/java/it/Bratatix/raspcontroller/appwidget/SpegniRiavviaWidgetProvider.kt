package it.Bratatix.raspcontroller.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log

import app.sftp.AsyncCommandTask
import app.widget.ShutdownRebootWidget

/**
 * Class used to handle ShutdownRebootWidget App Widget broadcasts from the system,
 * delegate as many of them as possible to the
 * [ShutdownRebootWidget] class.
 * Furthermore, deleting a widget removes its `SharedPreference` entries.
 */
class SpegniRiavviaWidgetProvider : AppWidgetProvider() {
    companion object {
        /**
         * onReceive compares intent.action with these exact strings. Any other action only reaches
         * super.
         */
        private const val ACTION_SHUTDOWN = "WIDGET_ACTION_SHUTDOWN"
        private const val ACTION_REBOOT = "WIDGET_ACTION_REBOOT"
    }

    //Metodo invocato quando viene aggiunto (creato) almeno 1 widget e quando gli intervalli di aggiornamento sono scaduti
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val widget = ShutdownRebootWidget(context, appWidgetId)
            // Redraws using the widget name stored for this widget id.
            widget.refreshViews(widget.widgetName)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val widget = ShutdownRebootWidget(
                context,
                appWidgetId
            )
            val prefs = widget.preferences
            val editor = prefs.edit()
            editor.remove(WidgetManager.KEY_WIDGET_NAME + widget.widgetId)
            editor.remove(WidgetManager.KEY_DEVICE_NAME + widget.widgetId)
            editor.apply()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first keeps the standard widget broadcasts routed to onUpdate and
        // onDeleted. The custom actions pass through it unmatched.
        super.onReceive(context, intent)
        Log.d("allarme", "onReceive action = " + intent.action)

        if (intent.action == ACTION_SHUTDOWN) {
            // The command runs once for every id in the extra, each against that widget's stored
            // device. A missing extra runs nothing.
            intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.forEach {
                val widget = ShutdownRebootWidget(context, it)
                widget.runShutdownCommand(AsyncCommandTask.PowerAction.SPEGNI)
            }
        } else if (intent.action == ACTION_REBOOT) {
            intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.forEach {
                val widget = ShutdownRebootWidget(context, it)
                widget.runShutdownCommand(AsyncCommandTask.PowerAction.RIAVVIA)
            }
        }
    }
}
