/*
 * Drives the shell screen ActivityShell and its ShellService end to end over SSH to a PiStandIn
 * server under Robolectric. Each test calls open(), which trusts the server's host key, builds the
 * screen, takes the service intent the screen asked for and starts that service by hand, because
 * Robolectric only records started services. Later stop and start requests reach the service the
 * same way, through onStartCommand. The screen's EmulatorView is fed through its input connection
 * and its text checked, with waitFor pumping the main looper while SSH work runs in the
 * background. Static state in ShellService and ShellHolder is reset after each test.
 */
package ssh

import android.app.Service
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import app.contextmenu.Device
import app.session.SshSession
import app.sftp.HostKeyStore
import app.sftp.SshHostKey
import app.shell.ShellHolder
import app.terminal.ColorSchemePicker
import it.Bratatix.raspcontroller.activity.ActivityShell
import it.Bratatix.raspcontroller.ssh.shell.ShellService
import it.ettoregallina.raspcontroller.huawei.R
import jackpal.androidterm.emulatorview.EmulatorView
import org.junit.After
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
import pi.PiStandIn
import java.io.OutputStream
import testing.idle
import testing.waitFor

/** The shell screen and its service against the Pi stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One SSH server per test instance, using the password that dev logs in with; stop() shuts it
     * down.
     */
    private val pi = PiStandIn("raspberrypw")
    /**
     * Logs in as user pi, which is why the first test expects $USER to print pi.
     */
    private val dev = Device("Pi", "127.0.0.1", pi.port, 10, "pi", "raspberrypw")
    private lateinit var service: ShellService

    /**
     * Clears the static running flag and the shared session, so the next test's open() waits for a
     * session of its own instead of finding this one.
     */
    @After
    fun stop() {
        ShellService.isRunning = false
        ShellHolder.shared = null
        pi.stop()
    }

    /** Opens the shell screen and runs the service it starts; returns once the session shows. */
    private fun open(queued: String? = null): ActivityShell {
        // Stores the server's fingerprint for this host and port first, so an unknown host key
        // does not hold up the connection.
        HostKeyStore(app).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
        val intent = Intent(app, ActivityShell::class.java).putExtra("dispositivo", dev).putExtra("comando_in_coda", queued)
        val shell = Robolectric.buildActivity(ActivityShell::class.java, intent).setup().get()
        // Robolectric records the service the screen started instead of running it, and a first
        // launch must ask to start it.
        val start = shadowOf(app).nextStartedService
        assertEquals("ACTION_START_SERVICE", start.action)
        // Builds the service from that exact intent with start id 1; later requests in these tests
        // use ids 2 and 3.
        service = Robolectric.buildService(ShellService::class.java, start).create().startCommand(0, 1).get()
        // The service connects off the main thread, so the looper is pumped until the session is
        // shared.
        waitFor { ShellHolder.shared != null }
        return shell
    }

    private fun screen(shell: ActivityShell) = shell.findViewById<EmulatorView>(R.id.emulator_view)

    @Test
    fun shellRunsTypedCommandsTakesBarKeysKeepsItsLookAndStopsFromTheNotification() {
        val shell = open()
        val view = screen(shell)
        // Text committed with a trailing newline is typed as one command line; the shell expands
        // $((6*7)) to 42 and $USER to pi, so the output reads 42 pi.
        view.onCreateInputConnection(EditorInfo()).commitText("echo \$((6*7)) \$USER\n", 1)
        waitFor { "42 pi" in view.text }
        assertTrue(view.text.toString(), "42 pi" in view.text)
        val keys = shell.findViewById<android.view.ViewGroup>(R.id.buttons_bar_default)
        // lineCount is 1 only for a label that fits without wrapping.
        assertTrue("every key shows its label on one line", (0 until keys.childCount).all { (keys.getChildAt(it) as android.widget.TextView).lineCount == 1 })

        // the keys bar's keys reach the session (and Ctrl+C reaches the Pi, which answers ^C)
        val sent = StringBuilder()
        // The tee below forwards every byte to this channel stream, so the Pi still receives the
        // keys while sent records them.
        val out = ShellService.shellChannel!!.outputStream
        ShellHolder.shared!!.setTermOut(object : OutputStream() {
            override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)
            override fun write(b: ByteArray, o: Int, l: Int) { synchronized(sent) { sent.append(String(b, o, l)) }; out.write(b, o, l) }
            override fun flush() = out.flush()
        })
        val ic = view.onCreateInputConnection(EditorInfo())
        // Tab, Esc and Up send their sequences at once, while Alt only marks the next typed key.
        for (id in listOf(R.id.buttonTab, R.id.buttonEsc, R.id.buttonUp, R.id.buttonAlt)) shell.findViewById<android.view.View>(id).performClick()
        ic.commitText("x", 1)
        // F6 sends its escape sequence at once; Ctrl, like Alt, applies to the next typed
        // character.
        shell.findViewById<android.view.View>(R.id.buttonF6).performClick()
        shell.findViewById<android.view.View>(R.id.buttonCtrl).performClick()
        ic.commitText("c", 1)
        waitFor { "^C" in view.text }
        // Traced in order: Tab gives a tab, Esc gives ESC, Up gives ESC [A, Alt then x gives ESC
        // x, F6 gives ESC [17~, and Ctrl then c gives 0x03.
        assertEquals("\t\u001b\u001b[A\u001bx\u001b[17~\u0003", synchronized(sent) { sent.toString() })
        assertTrue("^C" in view.text)

        // colour scheme 3 and text size 20 are applied and kept for the next screen
        shadowOf(shell).clickMenuItem(R.id.schema_colori)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position 2 is the third entry, colour scheme 3, whose first element is then checked as
        // the text colour.
        list.adapter.getView(2, null, list).performClick()
        assertEquals(ColorSchemePicker.COLOR_SCHEMES[2][0], view.currentTextColor)
        shadowOf(shell).clickMenuItem(R.id.textsize)
        val sizeDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Progress 15 has to come out as text size 20, as the check below shows.
        sizeDialog.findViewById<SeekBar>(R.id.seekBar)!!.progress = 15
        sizeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The size is in sp, so the view holds 20 times scaledDensity pixels; the 0.1 tolerance
        // allows for rounding.
        assertEquals(20f * app.resources.displayMetrics.scaledDensity, view.textSize, 0.1f)
        val again = Robolectric.buildActivity(ActivityShell::class.java,
                Intent(app, ActivityShell::class.java).putExtra("dispositivo", dev)).setup().get()
        // With the service still running, the new screen asks it to reattach instead of starting
        // it again, and it must pick up the saved colour and size.
        assertEquals("ACTION_REATTACH_HANDLER", shadowOf(app).nextStartedService.action)
        assertEquals(ColorSchemePicker.COLOR_SCHEMES[2][0], screen(again).currentTextColor)
        assertEquals(view.textSize, screen(again).textSize, 0.1f)
        // The earlier output still shows on the reattached screen.
        assertTrue("42 pi" in screen(again).text)

        // the notification's stop action ends the session and the screen says so
        val stop = shadowOf(shadowOf(service).lastForegroundNotification.actions[0].actionIntent).savedIntent
        service.onStartCommand(stop, 0, 2)
        waitFor { !ShellService.isRunning && ShellHolder.shared == null }
        assertFalse(ShellService.isRunning)
        // The screen reports the ended session in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theShellOfAnotherDeviceReplacesTheRunningOne() {
        open()
        // Same server and login, but under another device name.
        val other = Device("Pi 2", "127.0.0.1", pi.port, 10, "pi", "raspberrypw")
        // Only created here; start and resume wait until the service has handled the stop and
        // start that this screen asked for.
        val controller = Robolectric.buildActivity(ActivityShell::class.java,
                Intent(app, ActivityShell::class.java).putExtra("dispositivo", other)).create()
        // The running shell is stopped first, then the new device's start follows, in that order.
        service.onStartCommand(shadowOf(app).nextStartedService.also { assertEquals("ACTION_STOP_SERVICE", it.action) }, 0, 2)
        service.onStartCommand(shadowOf(app).nextStartedService.also { assertEquals("ACTION_START_SERVICE", it.action) }, 0, 3)
        val shell = controller.start().resume().get()
        waitFor { ShellHolder.shared != null }
        // The shell expands 3*3 to 9, which shows the replacement session answers.
        screen(shell).onCreateInputConnection(EditorInfo()).commitText("echo other-\$((3*3))\n", 1)
        waitFor { "other-9" in screen(shell).text }
        assertTrue(screen(shell).text.toString(), "other-9" in screen(shell).text)
    }

    @Test
    fun queuedCommandIsTypedOnceConnectedAndTheScreenStopsTheShell() {
        // The command travels in comando_in_coda and is typed once the session is up; the shell
        // expands $((2+3)) to 5.
        val shell = open("echo queued-\$((2+3))")
        val view = screen(shell)
        waitFor { "queued-5" in view.text }
        assertTrue(view.text.toString(), "queued-5" in view.text)
        // Kept aside because ShellHolder.shared is cleared on stop, while the session's own
        // isRunning is checked afterwards.
        val session: SshSession = ShellHolder.shared!!
        shadowOf(shell).clickMenuItem(R.id.disconnetti)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the disconnect is confirmed, the running flag is already down and the screen
        // finishes, but the session ends only once the stop request reaches the service.
        idle()
        assertFalse(ShellService.isRunning)
        assertTrue(shell.isFinishing)
        service.onStartCommand(shadowOf(app).nextStartedService.also { assertEquals("ACTION_STOP_SERVICE", it.action) }, 0, 2)
        waitFor { !session.isRunning }
        assertFalse(session.isRunning)
    }
}
