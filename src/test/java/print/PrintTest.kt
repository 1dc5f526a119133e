/*
 * Checks that the print menu item on three screens sends the right document to PrintManager. A
 * dynamic proxy takes the place of the IPrintManager binder and records the arguments of each
 * print call, and recordPrints installs a PrintManager built on it as the activity context's print
 * service. printFromMenu then drives the options menu and pulls the PrintDocumentAdapter out of
 * the recorded job by reflection, so tests can check its title and the view it prints. The FAQ
 * prints through a WebView instead. The LatestWebView shadow captures that WebView so the test can
 * finish its page load itself before expecting the job.
 */
package print

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.IPrintManager
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.GridView
import androidx.appcompat.view.menu.MenuBuilder
import android.widget.TextView
import app.contextmenu.Device
import app.menu.SchemaType
import app.print.PrintableContent
import it.Bratatix.raspcontroller.activity.ActivityFaq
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowWebView
import java.lang.reflect.Proxy
import testing.waitFor

/** Print from the menus (a pinout diagram, system information, the FAQ): the content goes to PrintManager. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrintTest.LatestWebView::class])
class PrintTest {
    /** Keeps the WebView that was last given a client, so a test can finish its page load. */
    @Implements(WebView::class)
    class LatestWebView : ShadowWebView() {
        /**
         * The real WebView behind this shadow, injected by Robolectric; the FAQ test passes it to
         * the client's onPageFinished.
         */
        @RealObject lateinit var real: WebView
        /**
         * Keeps the normal shadow behaviour, then records this shadow as latest each time a client
         * is set.
         */
        @Implementation
        override fun setWebViewClient(client: WebViewClient) { super.setWebViewClient(client); latest = this }
        /** Robolectric's WebView renders nothing, so it has no print adapter of its own. */
        @Implementation
        fun createPrintDocumentAdapter(name: String): PrintDocumentAdapter = object : PrintDocumentAdapter() {
            // Both callbacks are empty: the tests only need an adapter object to reach
            // PrintManager, and nothing is laid out or written.
            override fun onLayout(old: PrintAttributes?, new: PrintAttributes?, cancel: CancellationSignal?, callback: LayoutResultCallback?, extras: Bundle?) {}
            override fun onWrite(pages: Array<out PageRange>?, out: ParcelFileDescriptor?, cancel: CancellationSignal?, callback: WriteResultCallback?) {}
        }
        /**
         * Static, so a test can reach the shadow that was created inside the activity.
         */
        companion object { var latest: LatestWebView? = null }
    }

    /** Robolectric has no print service: this one records the jobs PrintManager hands it. */
    private val jobs = mutableListOf<Array<Any?>>()
    /**
     * Every IPrintManager call returns null. Only calls named print are recorded, each with its
     * full argument array; the tests read [0] as the job name and [1] as the delegate holding the
     * adapter.
     */
    private val service = Proxy.newProxyInstance(IPrintManager::class.java.classLoader, arrayOf(IPrintManager::class.java)) { _, m, a ->
        if (m.name == "print") jobs.add(a)
        null
    } as IPrintManager

    @Test
    fun diagramPrintsFromTheMenu() {
        val list = Robolectric.buildActivity(ActivityListaSchemi::class.java).setup().get()
        val grid = list.findViewById<GridView>(R.id.gridview)
        // The grid's positions follow SchemaType.values() order, so the index of DS18B20 is the
        // position to click.
        val pos = SchemaType.values().indexOf(SchemaType.DS18B20)
        grid.performItemClick(null, pos, pos.toLong())
        val intent = shadowOf(list).nextStartedActivity
        val screen = Robolectric.buildActivity(ActivitySchemi::class.java, intent).setup().get()
        // Lets the diagram screen run its posted work before its title and description are read.
        shadowOf(Looper.getMainLooper()).idle()
        val title = list.getString(R.string.ds18b20)
        assertEquals(title, screen.supportActionBar!!.title)
        assertEquals(list.getString(R.string.abilita_1_wire),
            screen.findViewById<TextView>(R.id.descrizioneTextView).text.toString())

        val content = printFromMenu(screen)
        // The job name must be the app name followed by " Document".
        assertEquals(list.getString(R.string.app_name) + " Document", jobs[0][0])
        assertEquals(title, content.title)
        // PrintableContent keeps the printed view in a private field named view. It is read by
        // reflection and must be the first child of the screen's content view.
        val view = content.javaClass.getDeclaredField("view").apply { isAccessible = true }.get(content)
        assertSame(screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0), view)
    }

    @Test
    fun systemInformationPrintsItsCards() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityInfoRaspberry::class.java)
            .putExtra("dispositivo", Device("Pi", "127.0.0.1", 1, 1, "root", "pw"))
        val screen = Robolectric.buildActivity(ActivityInfoRaspberry::class.java, intent).setup().get()
        // The information loads in the background, so the test polls, with a limit of 60000, until
        // wait_view is gone before printing.
        waitFor(60000) { screen.findViewById<View>(R.id.wait_view).visibility == View.GONE }
        val content = printFromMenu(screen)
        assertEquals(screen.getString(R.string.info_raspberry), content.title)
        val view = content.javaClass.getDeclaredField("view").apply { isAccessible = true }.get(content)
        // For this screen the printed view is root_layout rather than the first content child.
        assertSame(screen.findViewById<View>(R.id.root_layout), view)
    }

    @Test
    fun faqExportsItsEntriesAsOneDocument() {
        val screen = Robolectric.buildActivity(ActivityFaq::class.java).setup().get()
        // The service is installed before the click, so the print call made after the WebView load
        // lands in jobs.
        recordPrints(screen)
        shadowOf(screen).clickMenuItem(R.id.stampa)
        val page = LatestWebView.latest!!
        // The FAQ becomes one HTML string that starts with the first question in bold. Each entry
        // is followed by a double <br/>, so splitting yields one more piece than there are
        // entries.
        val html = page.lastLoadDataWithBaseURL.data
        assertTrue(html.startsWith("<html><body><p><b>" + screen.faqManager.listaFaq[0].question))
        assertEquals(screen.faqManager.listaFaq.size, html.split("<br/><br/>").size - 1)
        // Nothing loads under Robolectric, so the page end is signalled by hand. Exactly one job
        // is expected after it.
        page.webViewClient.onPageFinished(page.real, null)
        assertEquals(screen.getString(R.string.app_name) + " Document", jobs.single()[0])
    }

    /**
     * Replaces the print service on the activity's base context, so asking for PRINT_SERVICE
     * returns a PrintManager backed by the recording proxy.
     */
    private fun recordPrints(screen: BaseActivity) = Shadow.extract<ShadowContextImpl>(screen.attachedContext)
        .setSystemService(Context.PRINT_SERVICE, PrintManager(screen, service, 0, 0))

    /** Clicks the print item of the screen's menu and returns what reached PrintManager. */
    private fun printFromMenu(screen: BaseActivity): PrintableContent {
        recordPrints(screen)
        // The MenuBuilder is filled by the screen's own onCreateOptionsMenu. That call must return
        // true and add R.id.stampa, or findItem finds nothing.
        val menu = MenuBuilder(screen)
        assertTrue(screen.onCreateOptionsMenu(menu))
        assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.stampa)))
        // Exactly one job must have been sent. This holds per test because JUnit builds a new test
        // instance, and so a new empty jobs list, for each test method.
        assertEquals(1, jobs.size)
        val delegate = jobs[0][1]!!
        // The recorded delegate holds the screen's adapter in its mDocumentAdapter field. The cast
        // fails the test if what was printed is not a PrintableContent.
        return delegate.javaClass.getDeclaredField("mDocumentAdapter").apply { isAccessible = true }.get(delegate) as PrintableContent
    }
}
