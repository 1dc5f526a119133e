package hwa

import android.app.Activity
import android.content.Intent
import app.contextmenu.Device
import app.sftp.HostKeyStore
import app.sftp.SshHostKey
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import pi.PiStandIn

/** Shared set-up of the hardware screen tests: a Pi stand-in with a trusted host key, a device on it. */
abstract class PiScreens {
    protected val ctx get() = RuntimeEnvironment.getApplication()
    protected val pi = PiStandIn("raspberrypw")
    protected val device by lazy {
        HostKeyStore(ctx).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
        Device("pi", "127.0.0.1", pi.port, 10, "root", "raspberrypw")
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /** Closes the screens left open (their SSH loops stop on pause), then the Pi. */
    @After fun stop() {
        opened.forEach { c -> runCatching { c.pause().stop().destroy() } }
        pi.stop()
    }

    /** Starts [cls] for the device, as the function menu does. */
    protected fun <T : Activity> screen(cls: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(cls, Intent(ctx, cls).putExtra("dispositivo", device)).setup().also { opened += it }
}
