/*
 * Widget with shutdown and reboot buttons that broadcast to SpegniRiavviaWidgetProvider, plus the
 * code that runs the chosen power command over SSH. One RemoteViews instance lives as long as the
 * object and is shared by refreshViews and runShutdownCommand. runShutdownCommand holds a wake
 * lock and a Wi-Fi lock and swaps the buttons for a progress bar. It then runs AsyncCommandTask;
 * on the result it shows a toast, restores the buttons through refreshViews and releases both
 * locks.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import app.contextmenu.Device
import app.contextmenu.DeviceManager
import app.purchase.ErrorMessageTranslator
import app.purchase.MessageBase
import app.sftp.AsyncCommandTask
import it.Bratatix.raspcontroller.appwidget.SpegniRiavviaWidgetProvider
import it.Bratatix.raspcontroller.appwidget.WidgetManager
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.ettoregallina.raspcontroller.huawei.R
import power.WakeLocks

class ShutdownRebootWidget(context: Context, widgetId: Int):
    WidgetManager(context, widgetId, "spegni_riavvia_widget")
{
    companion object {
        val providerClass: Class<SpegniRiavviaWidgetProvider> = SpegniRiavviaWidgetProvider::class.java
    }


    /**
     * Reused across calls, so earlier settings stay until overwritten; both refreshViews and
     * runShutdownCommand set the visibility of the buttons and of the progress bar.
     */
    val views: RemoteViews

    init {
        views = RemoteViews(context.packageName, R.layout.widget_spegni_riavvia)
    }

    public override fun update() {
        refreshViews(widgetName)
    }

    fun runShutdownCommand(comando: AsyncCommandTask.PowerAction) {
        val appLocks: WakeLocks = WakeLocks(context)
        // The wake lock times out after 120000 ms even if the callback never runs; the Wi-Fi lock
        // has no timeout.
        appLocks.wakeLock.acquire((2* 60 * 1000).toLong())
        appLocks.wifiLock.acquire()

        // The name is captured now so the callback restores the same label.
        val name = widgetName
        val dispositivo: Device? = DeviceManager(context).findDevice(deviceName)
        if(dispositivo == null) {
            // No device: release the locks acquired above
            if (appLocks.wakeLock.isHeld) appLocks.wakeLock.release()
            if (appLocks.wifiLock.isHeld) appLocks.wifiLock.release()
            return
        }

        // The buttons are hidden while the command runs, so the widget offers no second tap until
        // refreshViews shows them again.
        views.setViewVisibility(R.id.progressbar, View.VISIBLE)
        views.setViewVisibility(R.id.buttons_layout, View.GONE)
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views)

        val connessioneSSH = SSHManager(dispositivo)
        AsyncCommandTask(context, connessioneSSH, comando,
            object: AsyncCommandTask.Callback {
            // A null message means the command was sent; any other message is turned into text by
            // ErrorMessageTranslator.
            override fun onResult(message: MessageBase?) {
                val resultMessage =
                    if (message == null) context.getString(R.string.comando_inviato)
                    else ErrorMessageTranslator.instance.describeFailure(message, context)

                Toast.makeText(context.applicationContext, resultMessage, Toast.LENGTH_LONG).show()

                refreshViews(name)
                // The isHeld checks skip release of a wake lock that has already timed out, since
                // releasing an unheld lock throws.
                if (appLocks.wakeLock.isHeld) appLocks.wakeLock.release()
                if (appLocks.wifiLock.isHeld) appLocks.wifiLock.release()
            }
        }).execute()
    }

    fun mostraWidget(text: String) = refreshViews(text)

    fun refreshViews(text: String) {
        views.setTextViewText(R.id.widget_textview, text)
        views.setViewVisibility(R.id.buttons_layout, View.VISIBLE)
        views.setViewVisibility(R.id.progressbar, View.GONE)


        // Intent pulsante Spegni
        val spegniIntent = Intent(context, providerClass)
        // The action tells the provider which button was pressed; the id array names the widget to
        // act on.
        spegniIntent.action = "WIDGET_ACTION_SHUTDOWN"
        spegniIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
        // Both intents use widgetId as request code; their different actions keep them as separate
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        val pendingSpegniIntent = PendingIntent.getBroadcast(
            context, widgetId, spegniIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        views.setOnClickPendingIntent(R.id.spegni_layout, pendingSpegniIntent)

        // Intent pulsante Riavvia
        val riavviaIntent = Intent(context, providerClass)
        riavviaIntent.action = "WIDGET_ACTION_REBOOT"
        riavviaIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
        val pendingRiavviaIntent = PendingIntent.getBroadcast(context, widgetId, riavviaIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        views.setOnClickPendingIntent(R.id.riavvia_layout, pendingRiavviaIntent)

        // Pushes the shared views, with the buttons visible again and both click actions set.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views)
    }
}
