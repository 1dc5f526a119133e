/*
 * Checks the app's home-screen widgets and its Tasker plug-in under Robolectric. Widget tests
 * create a widget through the shadow AppWidgetManager and run its configuration screen with the
 * widget id. They then read or click the widget's rendered views and inspect the activity a tap
 * starts. Tests that need a live device save the PiStandIn host key and a device for it, act, and
 * check files the server exposes. Tasker tests save a bundle from the edit screen's menu, send it
 * to ReceiverTaskerFire with a completion intent, and read the result off the broadcast that comes
 * back.
 */
package widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.contextmenu.Device
import app.contextmenu.DeviceManager
import app.sftp.HostKeyStore
import app.sftp.SshHostKey
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetComando
import it.Bratatix.raspcontroller.activity.ActivityConfigWidgetGpio
import it.Bratatix.raspcontroller.activity.ActivityDispositivo
import it.Bratatix.raspcontroller.activity.ActivityGpio
import it.Bratatix.raspcontroller.activity.ActivityMain
import it.Bratatix.raspcontroller.activity.ActivityShell
import it.Bratatix.raspcontroller.appwidget.CommandWidgetProvider
import it.Bratatix.raspcontroller.appwidget.GpioWidgetProvider
import it.Bratatix.raspcontroller.appwidget.SpegniRiavviaWidgetProvider
import it.Bratatix.raspcontroller.telnodor.ActivityTaskerEditCommands
import it.Bratatix.raspcontroller.telnodor.ActivityTaskerEditGpio
import it.Bratatix.raspcontroller.telnodor.ReceiverTaskerFire
import app.widget.ShutdownRebootWidget
import it.ettoregallina.raspcontroller.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pi.PiStandIn
import testing.idle
import testing.waitFor

/** Home-screen widgets and the Tasker plug-in. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use shadows the manager of the current application.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Runs a widget configuration screen through create, start and resume, passing the id of the
     * widget it configures.
     */
    private fun configure(cls: Class<out Activity>, id: Int) = Robolectric.buildActivity(cls,
        Intent(app, cls).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
    private fun title(id: Int) = widgets.getViewFor(id).findViewById<TextView>(R.id.widget_textview).text.toString()
    /** Taps the widget and returns the screen it opened. */
    private fun tap(id: Int): Intent {
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.widget_frame).performClick()
        // Taken from the application's record of started activities, which gives null if the tap
        // started nothing.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun commandWidgetRefusesAnEmptyCommandAndOpensTheShellWithItsCommand() {
        DeviceManager(app).saveDevice(Device("Pi", "127.0.0.1", 22, 5, "root", "pw"))
        // Returns the new widget's id, which is then used for its configuration screen, its views
        // and its preferences.
        val id = widgets.createWidget(CommandWidgetProvider::class.java, R.layout.widget_comando)
        val config = configure(ActivityConfigWidgetComando::class.java, id)
        val create = config.findViewById<android.view.View>(R.id.button_crea)
        // With the command field empty, the button is disabled, so the click leaves the screen
        // open.
        assertFalse(create.isEnabled)
        create.performClick()
        assertFalse(config.isFinishing)
        config.findViewById<EditText>(R.id.comando_edittext).setText("uptime")
        assertTrue(create.isEnabled)
        create.performClick()
        assertTrue(config.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        // Once the widget is saved, its text shows the device name.
        assertEquals("Pi", title(id))
        val shell = tap(id)
        assertEquals(ActivityShell::class.java.name, shell.component!!.className)
        // The tap opens the shell with the widget's command queued in comando_in_coda.
        assertEquals("uptime", shell.getStringExtra("comando_in_coda"))
    }

    @Test
    fun gpioWidgetOpensTheGpioScreenOfItsDevice() {
        DeviceManager(app).saveDevice(Device("Pi", "127.0.0.1", 22, 5, "root", "pw"))
        val id = widgets.createWidget(GpioWidgetProvider::class.java, R.layout.widget_gpio)
        val config = configure(ActivityConfigWidgetGpio::class.java, id)
        // Nothing is chosen here; the only saved device, Pi, ends up in the widget.
        config.findViewById<android.view.View>(R.id.button_crea).performClick()
        assertTrue(config.isFinishing)
        val gpio = tap(id)
        assertEquals(ActivityGpio::class.java.name, gpio.component!!.className)
        // The device travels as a serializable extra named dispositivo.
        assertEquals("Pi", (gpio.getSerializableExtra("dispositivo") as Device).name)
    }

    @Test
    fun shutdownRebootWidgetRunsItsCommandsOnThePi() {
        val pi = PiStandIn("raspberrypw")
        try {
            // Storing the key first lets the widget's SSH connection go through; the port and
            // password match the running server.
            HostKeyStore(app).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
            DeviceManager(app).saveDevice(Device("Pi", "127.0.0.1", pi.port, 10, "root", "raspberrypw"))
            val id = widgets.createWidget(SpegniRiavviaWidgetProvider::class.java, R.layout.widget_spegni_riavvia)
            ShutdownRebootWidget(app, id).saveSettings("Pi", "Pi")
            // update renders the widget, so its buttons exist to be clicked.
            ShutdownRebootWidget(app, id).update()
            // Pairs each button with the line it should leave in the server's /power file, reboot
            // first and then poweroff.
            for ((button, line) in listOf(R.id.riavvia_layout to "reboot now", R.id.spegni_layout to "poweroff now")) {
                Thread.sleep(500) // the Pi drops its sessions 200 ms after a reboot "now"
                // Cleared so that the wait below matches the toast from this click and not the
                // previous one.
                ShadowToast.reset()
                widgets.getViewFor(id).findViewById<android.view.View>(button).performClick()
                // The file is read only once it exists.
                waitFor { pi.file("/power").let { it.exists() && line in it.readText() } }
                assertTrue(pi.file("/power").readText().contains(line))
                waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.comando_inviato) }
            }
            assertEquals(app.getString(R.string.comando_inviato), ShadowToast.getTextOfLatestToast())
        } finally {
            pi.stop()
        }
    }

    @Test
    fun renamingOrDeletingADeviceUpdatesItsWidgets() {
        val pi = Device("Pi", "127.0.0.1", 22, 5, "root", "pw")
        DeviceManager(app).saveDevice(pi)
        val id = widgets.createWidget(GpioWidgetProvider::class.java, R.layout.widget_gpio)
        configure(ActivityConfigWidgetGpio::class.java, id).findViewById<android.view.View>(R.id.button_crea).performClick()
        // The form starts from the saved device, so the rename applies to the device the widget
        // uses.
        val edit = Intent(app, ActivityDispositivo::class.java).putExtra("azione", 1).putExtra("dispositivo", pi).putExtra("posizione", 0)
        val form = Robolectric.buildActivity(ActivityDispositivo::class.java, edit).setup().get()
        form.findViewById<EditText>(R.id.nomeDispositivoEditText).setText("Pi 4")
        form.findViewById<FloatingActionButton>(R.id.bottombar_fab).performClick()
        // The GPIO widget keeps its device name in the gpio_widget preferences, under a key ending
        // in the widget id.
        assertEquals("Pi 4", app.getSharedPreferences("gpio_widget", 0).getString("nome_dispositivo_$id", null))
        // A tap after the rename sends the renamed device.
        assertEquals("Pi 4", (tap(id).getSerializableExtra("dispositivo") as Device).name)
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        // Passes the delete item for the device at position 0; a confirmation dialog follows, and
        // its positive button carries out the delete.
        main.onItemMoved(R.id.elimina, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // A widget whose device is gone shows the cancellato string as its title.
        assertEquals(app.getString(R.string.cancellato), title(id))
    }

    /**
     * Opens a Tasker edit screen the way the Locale plug-in EDIT_SETTING action does.
     */
    private fun edit(cls: Class<out Activity>): Activity = Robolectric.buildActivity(cls,
        Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING").setClass(app, cls)).setup().get()
    /**
     * Saving from the menu must set RESULT_OK and return the settings in the plug-in BUNDLE extra.
     */
    private fun saved(screen: Activity): Bundle {
        shadowOf(screen).clickMenuItem(R.id.menu_save_changes)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        return shadowOf(screen).resultIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")!!
    }
    /**
     * Sends the bundle straight to ReceiverTaskerFire, along with a completion intent encoded as a
     * URI whose action, tasker.done, marks the answer.
     */
    private fun fire(bundle: Bundle) = app.sendBroadcast(Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
        .setClass(app, ReceiverTaskerFire::class.java).putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle)
        .putExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT", Intent("tasker.done").toUri(Intent.URI_INTENT_SCHEME)))
    /**
     * The latest tasker.done broadcast, or null while the receiver has not answered.
     */
    private fun done() = shadowOf(app).broadcastIntents.lastOrNull { it.action == "tasker.done" }
    /**
     * Runs job against a server whose key is stored and a Pi device that points at it, and stops
     * the server even when job throws.
     */
    private fun withPi(job: (PiStandIn) -> Unit) {
        val pi = PiStandIn("raspberrypw")
        try {
            HostKeyStore(app).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
            DeviceManager(app).saveDevice(Device("Pi", "127.0.0.1", pi.port, 10, "root", "raspberrypw"))
            job(pi)
        } finally {
            pi.stop()
        }
    }

    @Test
    fun taskerRunCommandSavesTheBundleAndReturnsTheCommandResult() = withPi { pi ->
        pi.file("/root/note").writeText("from the pi")
        val screen = edit(ActivityTaskerEditCommands::class.java)
        screen.findViewById<EditText>(R.id.comando_edittext).setText("cat /root/note")
        // The bundle names the device (Pi, the only one saved) and the typed command.
        val bundle = saved(screen)
        assertEquals("Pi", bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_DEVICE_NAME"))
        assertEquals("cat /root/note", bundle.getString("it.Bratatix.raspcontroller.telnodor.extra.STRING_COMMAND"))
        fire(bundle)
        waitFor { done() != null }
        val vars = done()!!.getBundleExtra("net.dinglisch.android.tasker.extras.VARIABLES")!!
        // %com_result carries the command's output; trim drops trailing whitespace such as the
        // final newline.
        assertEquals("from the pi", vars.getString("%com_result")!!.trim())
    }

    @Test
    fun taskerRunCommandRefusesAPiWhoseKeyIsNotStored() {
        val pi = PiStandIn("raspberrypw")
        try {
            // Unlike withPi, this test does not save the host key.
            DeviceManager(app).saveDevice(Device("Pi", "127.0.0.1", pi.port, 10, "root", "raspberrypw"))
            val screen = edit(ActivityTaskerEditCommands::class.java)
            screen.findViewById<EditText>(R.id.comando_edittext).setText("touch /root/ran")
            fire(saved(screen))
            waitFor { done() != null }
            // The refused connection reports result code 2, and the touch never ran.
            assertEquals(2, done()!!.getIntExtra("net.dinglisch.android.tasker.extras.RESULT_CODE", 0))
            assertFalse(pi.file("/root/ran").exists())
        } finally {
            pi.stop()
        }
    }

    @Test
    fun taskerSetGpioSetsThePinAndRefusesAnInvalidBundle() = withPi { pi ->
        val screen = edit(ActivityTaskerEditGpio::class.java)
        // Selection 1 in the value spinner is saved as value 1, which is checked against the pin
        // file below.
        screen.findViewById<Spinner>(R.id.valore_spinner).setSelection(1)
        val bundle = saved(screen)
        val pin = bundle.getInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_NUMBER")
        // A copy of the saved bundle with only the value changed, to 2.
        val bad = Bundle(bundle).apply { putInt("it.Bratatix.raspcontroller.telnodor.extra.INT_GPIO_VALUE", 2) }
        fire(bad)
        idle()
        // The invalid bundle gets no completion broadcast, and the pin's value file is not
        // created.
        assertEquals(null, done())
        assertFalse(pi.file("/sys/class/gpio/gpio$pin/value").exists())
        fire(bundle)
        waitFor { done() != null }
        // The valid bundle writes 1 into the sysfs value file of the saved pin.
        assertEquals("1", pi.file("/sys/class/gpio/gpio$pin/value").readText().trim())
    }
}
