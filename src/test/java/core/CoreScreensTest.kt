package core

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.contextmenu.Device
import app.contextmenu.DeviceManager
import app.menu.MenuItemRegistry
import app.util.ClickAction
import app.sftp.AsyncCommandTask
import app.sftp.HostKeyStore
import pi.PiStandIn
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.Bratatix.raspcontroller.activity.ActivityDispositivo
import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni
import it.Bratatix.raspcontroller.activity.ActivityMain
import it.Bratatix.raspcontroller.activity.ActivitySplash
import it.ettoregallina.raspcontroller.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.idle
import testing.waitFor

/** The start, the device list, the device form and the function menu. */
@RunWith(RobolectricTestRunner::class)
class CoreScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun device(name: String) = Device(name, "127.0.0.1", 1, 1, "root", "pw")

    @Test
    fun splashStopsAtTheLicenceRefusal() {
        val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun splashStoreActionOpensTheStoreAndFinishes() {
        val intent = Intent(app, ActivitySplash::class.java).putExtra("azione", "store")
        val splash = Robolectric.buildActivity(ActivitySplash::class.java, intent).setup().get()
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).nextStartedActivity.action)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainListsDevicesOrShowsTheEmptyView() {
        var main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_view).visibility)
        DeviceManager(app).saveDevice(device("Pi A"))
        DeviceManager(app).saveDevice(device("Pi B"))
        main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        assertEquals(2, main.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_view).visibility)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals("v1.0", main.findViewById<TextView>(R.id.textview_versione_app).text)
    }

    @Test
    fun deviceFormSavesAndRefusesAnEmptyName() {
        val form = Robolectric.buildActivity(ActivityDispositivo::class.java).setup().get()
        val fab = form.findViewById<FloatingActionButton>(R.id.bottombar_fab)
        fab.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(DeviceManager(app).getDevices().isEmpty())
        form.findViewById<EditText>(R.id.nomeDispositivoEditText).setText("Pi")
        form.findViewById<EditText>(R.id.indirizzoIpEditText).setText("127.0.0.1")
        form.findViewById<EditText>(R.id.portaEditText).setText("2222")
        form.findViewById<EditText>(R.id.timeoutEditText).setText("5")
        form.findViewById<EditText>(R.id.usernameEditText).setText("root")
        form.findViewById<EditText>(R.id.passwordEditText).setText("pw")
        fab.performClick()
        assertTrue(form.isFinishing)
        assertEquals(2222, DeviceManager(app).findDevice("Pi")!!.port)
    }

    @Test
    fun functionMenuListsAndOpensFunctions() {
        val intent = Intent(app, ActivityListaFunzioni::class.java).putExtra("dispositivo", device("Pi"))
        val menu = Robolectric.buildActivity(ActivityListaFunzioni::class.java, intent).setup().get()
        val list = menu.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(MenuItemRegistry.items.size, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(menu).nextStartedActivity
        assertNotNull(started)
        assertEquals(MenuItemRegistry.items[0].activityClass.name, started.component!!.className)
    }

    @Test
    fun mainDuplicatesADeviceWithItsSettings() {
        DeviceManager(app).saveDevice(device("Pi"))
        app.getSharedPreferences("device_settings", 0).edit().putString("Pi", "{}").commit()
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        main.onItemMoved(R.id.duplica, 0)
        assertEquals("Pi (2)", main.deviceAdapter.devices[0].name)
        assertEquals("{}", app.getSharedPreferences("device_settings", 0).getString("Pi (2)", null))
        assertNotNull(DeviceManager(app).findDevice("Pi (2)"))
    }

    @Test
    fun functionMenuHidesAndRestoresFunctions() {
        val intent = Intent(app, ActivityListaFunzioni::class.java).putExtra("dispositivo", device("Pi"))
        val menu = Robolectric.buildActivity(ActivityListaFunzioni::class.java, intent).setup().get()
        val all = MenuItemRegistry.items.size
        val shown = BooleanArray(all) { it != 0 }
        ClickAction(shown, menu).onClick(null, AlertDialog.BUTTON_POSITIVE)
        assertEquals(all - 1, menu.adapter.itemCount)
        assertEquals(1, menu.gestoreOrdinamentoElementi.getHiddenItems().size)
        shadowOf(menu).clickMenuItem(R.id.ordine_originale)
        assertEquals(all, menu.adapter.itemCount)
        assertTrue(menu.gestoreOrdinamentoElementi.getHiddenItems().isEmpty())
    }

    @Test
    fun mainDeletesADeviceAfterTheConfirmation() {
        DeviceManager(app).saveDevice(device("Pi"))
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        main.onItemMoved(R.id.elimina, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(DeviceManager(app).findDevice("Pi"))
        assertEquals(0, main.deviceAdapter.itemCount)
    }

    @Test
    fun functionMenuConnectsTrustsTheKeyAndShutsThePiDown() {
        val pi = PiStandIn("raspberrypw")
        try {
            val pidev = Device("Pi", "127.0.0.1", pi.port, 10, "root", "raspberrypw")
            val intent = Intent(app, ActivityListaFunzioni::class.java).putExtra("dispositivo", pidev)
            val menu = Robolectric.buildActivity(ActivityListaFunzioni::class.java, intent).setup().get()
            // A new host key is first shown for the user to trust.
            // (an earlier test's late connection result may show its own dialog first)
            val prompt = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && pi.fingerprint() in
                it.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString() } }
            waitFor { prompt() != null }
            prompt()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { HostKeyStore(app).loadHostKeys().isNotEmpty() }
            assertEquals(pi.port, HostKeyStore(app).loadHostKeys()[0].port)
            ClickAction(menu, AsyncCommandTask.PowerAction.SPEGNI).onClick(null, AlertDialog.BUTTON_POSITIVE)
            waitFor { menu.isFinishing }
            assertTrue(menu.isFinishing)
            assertTrue(pi.file("/power").readText().contains("poweroff now"))
        } finally {
            pi.stop()
        }
    }
}
