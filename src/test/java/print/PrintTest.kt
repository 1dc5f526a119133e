package print

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.print.IPrintManager
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.appcompat.view.menu.MenuBuilder
import android.widget.TextView
import app.contextmenu.Device
import app.menu.SchemaType
import app.print.PrintableContent
import it.Bratatix.raspcontroller.activity.ActivityInfoRaspberry
import it.Bratatix.raspcontroller.activity.ActivityListaSchemi
import it.Bratatix.raspcontroller.activity.BaseActivity
import it.Bratatix.raspcontroller.activity.ActivitySchemi
import it.ettoregallina.raspcontroller.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import java.lang.reflect.Proxy

/** Print from the menu of a pinout diagram: the screen goes to PrintManager. */
@RunWith(RobolectricTestRunner::class)
class PrintTest {
    /** Robolectric has no print service: this one records the jobs PrintManager hands it. */
    private val jobs = mutableListOf<Array<Any?>>()
    private val service = Proxy.newProxyInstance(IPrintManager::class.java.classLoader, arrayOf(IPrintManager::class.java)) { _, m, a ->
        if (m.name == "print") jobs.add(a)
        null
    } as IPrintManager

    @Test
    fun diagramPrintsFromTheMenu() {
        val list = Robolectric.buildActivity(ActivityListaSchemi::class.java).setup().get()
        val grid = list.findViewById<GridView>(R.id.gridview)
        val pos = SchemaType.values().indexOf(SchemaType.DS18B20)
        grid.performItemClick(null, pos, pos.toLong())
        val intent = shadowOf(list).nextStartedActivity
        val screen = Robolectric.buildActivity(ActivitySchemi::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val title = list.getString(R.string.ds18b20)
        assertEquals(title, screen.supportActionBar!!.title)
        assertEquals(list.getString(R.string.abilita_1_wire),
            screen.findViewById<TextView>(R.id.descrizioneTextView).text.toString())

        val content = printFromMenu(screen)
        assertEquals(list.getString(R.string.app_name) + " Document", jobs[0][0])
        assertEquals(title, content.title)
        val view = content.javaClass.getDeclaredField("view").apply { isAccessible = true }.get(content)
        assertSame(screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0), view)
    }

    @Test
    fun systemInformationPrintsItsCards() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityInfoRaspberry::class.java)
            .putExtra("dispositivo", Device("Pi", "127.0.0.1", 1, 1, "root", "pw"))
        val screen = Robolectric.buildActivity(ActivityInfoRaspberry::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 60000
        while (screen.findViewById<View>(R.id.wait_view).visibility != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val content = printFromMenu(screen)
        assertEquals(screen.getString(R.string.info_raspberry), content.title)
        val view = content.javaClass.getDeclaredField("view").apply { isAccessible = true }.get(content)
        assertSame(screen.findViewById<View>(R.id.root_layout), view)
    }

    /** Clicks the print item of the screen's menu and returns what reached PrintManager. */
    private fun printFromMenu(screen: BaseActivity): PrintableContent {
        Shadow.extract<ShadowContextImpl>(screen.attachedContext)
            .setSystemService(Context.PRINT_SERVICE, PrintManager(screen, service, 0, 0))
        val menu = MenuBuilder(screen)
        assertTrue(screen.onCreateOptionsMenu(menu))
        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.stampa)))
        assertEquals(1, jobs.size)
        val delegate = jobs[0][1]!!
        return delegate.javaClass.getDeclaredField("mDocumentAdapter").apply { isAccessible = true }.get(delegate) as PrintableContent
    }
}
