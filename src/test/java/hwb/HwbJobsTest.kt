package hwb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contextmenu.Device
import app.ixmera.ResultConfig
import app.ixmera.ScriptResults
import app.ixmera.UserWidget
import app.ixmera.UserWidgetStore
import app.rasp.NetworkInfoParser
import app.rasp.NetworkInterface2
import app.sftp.SshHostKey
import app.ssh.process.ProcessInfo
import app.terminal.GaugeWidget
import it.Bratatix.raspcontroller.activity.*
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.MonitoringView
import it.Bratatix.raspcontroller.views.RaspberryInfoView
import it.Bratatix.raspcontroller.views.ReteInfoView
import it.ettoregallina.raspcontroller.huawei.R
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pi.PiStandIn
import testing.dialogWith

/** Monitoring, system information, processes, Wake-on-LAN, user widgets, saved commands, resources, diagrams. */
@RunWith(RobolectricTestRunner::class)
class HwbJobsTest {
    /**
     * Created again in setUp for every test, so the port and host key always come from the current
     * instance.
     */
    private lateinit var pi: PiStandIn
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Processes started by piProcess; tearDown kills them forcibly whether or not the test already
     * ended them.
     */
    private val started = mutableListOf<Process>()

    @Before fun setUp() {
        pi = PiStandIn("raspberrypw")
        val key = SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())
        // The host key list goes straight into the HostKeys preferences as a JSON array of one key
        // string. commit() stores it before any screen connects.
        app.getSharedPreferences("HostKeys", Context.MODE_PRIVATE).edit()
            .putString("hosts", JSONArray().put(key.toString()).toString()).commit()
    }

    /**
     * Processes go first, then the SSH connection, where any exception, such as from no
     * connection, is ignored. The Pi is stopped last.
     */
    @After fun tearDown() {
        started.forEach { it.destroyForcibly() }
        try { SSHManager.getInstance(device()).disconnect() } catch (e: Exception) {}
        pi.stop()
    }

    /**
     * Returns a new Device on each call; tearDown and the widget test pass one to
     * SSHManager.getInstance.
     */
    private fun device() = Device("pi", "127.0.0.1", pi.port, 10, "root", "raspberrypw")
    private fun intent(c: Class<*>) = Intent(app, c).putExtra("dispositivo", device())
    /**
     * Builds, creates, starts and resumes the activity and returns it. The controller is not kept,
     * so the test never pauses or destroys the screen.
     */
    private fun <T : Activity> start(c: Class<T>, i: Intent = intent(c)) = Robolectric.buildActivity(c, i).setup().get()
    /**
     * The same wait as testing.waitFor with a 60 s limit, except that a timeout fails the test
     * with the given label.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        if (!testing.waitFor(60000, cond)) fail("timeout: $what")
    }
    /** Waits for a showing dialog whose message contains [part]. */
    private fun dialog(part: String) = checkNotNull(dialogWith(part, 60000)) { "timeout: dialog $part" }
    /** A process of the Pi (top lists those run with its state folder). */
    private fun piProcess(vararg cmd: String): Process =
        ProcessBuilder(*cmd).apply { environment()["PI_STATE"] = pi.state.toString() }.start().also { started += it }

    /**
     * The install dialog naming monitoring_v11.py is confirmed, and the first reading shows 600
     * MHz. scaling_cur_freq is read as kHz, so writing 1200000 gives 1200000 / 1000 = 1200 MHz on
     * a later reading.
     */
    @Test fun monitoringInstallsTheScriptAndShowsReadings() {
        val a = start(ActivityMonitoring::class.java)
        dialog("monitoring_v11.py").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val cpu = a.findViewById<MonitoringView>(R.id.cpu_monitoringview)
        waitFor("readings") { a.findViewById<LinearLayout>(R.id.disk_layout).childCount > 0 && (cpu.values?.get(0)?.value ?: "-") != "-" }
        assertTrue(pi.file("/RaspController/monitoring_v11.py").exists())
        assertEquals("600 MHz", cpu.values!![0].value)
        pi.file("sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").writeText("1200000\n")
        waitFor("next reading") { cpu.values!![0].value == "1200 MHz" }
        assertTrue(a.findViewById<MonitoringView>(R.id.ram_monitoringview).values!![0].value!!.endsWith("MB"))
    }

    @Test fun systemInformationFillsEachCard() {
        // The hostname and cpuinfo lines written here are the expected values for the general
        // card.
        pi.file("etc/hostname").writeText("kitchen-pi\n")
        pi.file("proc").mkdirs()
        pi.file("proc/cpuinfo").writeText("processor\t: 0\nSerial\t\t: 10000000abcdef01\nModel\t\t: Raspberry Pi 4 Model B Rev 1.4\n")
        val a = start(ActivityInfoRaspberry::class.java)
        waitFor("info") { a.findViewById<View>(R.id.wait_view).visibility == View.GONE }
        // Turns a card's rows into a map from label to value; the labels include their colon.
        fun card(id: Int) = a.findViewById<RaspberryInfoView>(id).data!!.associate { it.key to it.value }
        assertEquals(mapOf("Device:" to "Raspberry Pi 4 Model B Rev 1.4", "Serial:" to "10000000abcdef01", "Hostname:" to "kitchen-pi"),
            card(R.id.info_general_view).filterKeys { it in setOf("Device:", "Serial:", "Hostname:") })
        assertTrue(card(R.id.cpu_view).containsKey("CPU Temperature:"))
        assertTrue(card(R.id.ram_view)["MemTotal:"]!!.endsWith("MB"))
        assertEquals("/", card(R.id.file_system_view)["Mounted on:"])
        assertEquals("127.0.0.1/8", a.findViewById<ReteInfoView>(R.id.rete_view).loData!![0].value)
        // Refresh makes the wait view visible at once, before the reload finishes. Afterwards the
        // options menu must come back with its refresh item.
        shadowOf(a).clickMenuItem(R.id.refresh)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.wait_view).visibility)
        waitFor("refreshed") { a.findViewById<View>(R.id.wait_view).visibility == View.GONE }
        val menu = org.robolectric.fakes.RoboMenu(a)
        assertTrue("menu back after load", a.onCreateOptionsMenu(menu) && menu.findItem(R.id.refresh) != null)
    }

    /**
     * The 360×640 dp qualifiers set the screen size under which the process row layout is checked.
     */
    @Config(qualifiers = "w360dp-h640dp")
    @Test fun processesListSortAndKill() {
        // The three sleep processes get different durations so that their commands differ.
        val p1 = piProcess("sleep", "301"); val p2 = piProcess("sleep", "302"); val p3 = piProcess("sleep", "304")
        val a = start(ActivityListaProcessi::class.java)
        val lv = a.findViewById<ListView>(R.id.listview)
        fun pids() = (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as ProcessInfo).pid }
        waitFor("list") { a.findViewById<View>(R.id.wait_view).visibility == View.GONE && pids().contains(p2.pid()) }
        val pidHeader = a.findViewById<ViewGroup>(R.id.pid_intestazione).getChildAt(0)
        // The first click on the PID header sorts by PID descending, and the second sorts it
        // ascending.
        pidHeader.performClick()
        assertEquals(pids().sortedDescending(), pids())
        pidHeader.performClick()
        assertEquals(pids().sorted(), pids())
        testing.idle()
        // the list's own row on a 360dp screen: COMMAND under its header, COMMAND and Kill laid out
        val row = lv.getChildAt(pids().indexOf(p1.pid()) - lv.firstVisiblePosition)
        val command = row.findViewById<View>(R.id.command_textview)
        val kill = row.findViewById<View>(R.id.kill_layout)
        assertEquals(a.findViewById<View>(R.id.command_intestazione).left, command.left)
        assertTrue(command.width > 0 && kill.width > 0 && kill.right <= lv.width)
        kill.performClick()
        // The kill confirmation names the PID in brackets. The positive button kills only p1, the
        // list reloads without it, and p2 stays alive.
        dialog("(${p1.pid()})").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("killed and reloaded") { !p1.isAlive && a.findViewById<View>(R.id.wait_view).visibility == View.GONE && !pids().contains(p1.pid()) }
        assertTrue(p2.isAlive)
        // getView builds a detached row for p2 whose kill button works as well. The neutral button
        // is expected to kill every sleep process, p3 included.
        lv.adapter.getView(pids().indexOf(p2.pid()), null, lv).findViewById<View>(R.id.kill_layout).performClick()
        dialog("(${p2.pid()})").getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor("all sleep killed") { !p2.isAlive && !p3.isAlive }
    }

    /**
     * p1 is killed before its kill is requested, so the kill on the Pi fails and its "No such
     * process" error must be shown.
     */
    @Test fun processKillErrorFromThePiIsShown() {
        val p1 = piProcess("sleep", "303")
        val a = start(ActivityListaProcessi::class.java)
        val lv = a.findViewById<ListView>(R.id.listview)
        waitFor("list") { a.findViewById<View>(R.id.wait_view).visibility == View.GONE && lv.adapter.count > 0 }
        val row = (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as ProcessInfo).pid == p1.pid() }
        p1.destroyForcibly().waitFor()
        lv.adapter.getView(row, null, lv).findViewById<View>(R.id.kill_layout).performClick()
        dialog("(${p1.pid()})").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        dialog("No such process")
    }

    /**
     * Nice values 10, 5 and -20 must sort numerically to -20, 5, 10; compared as strings they
     * would come out as -20, 10, 5.
     */
    @Test fun processesSortByNiceAsNumbers() {
        val rows = listOf("101 pi 30 10 5004 4076 3140 S 0.0 0.0 0:00.01 sleep", "102 pi 25 5 5004 4076 3140 S 0.0 0.0 0:00.01 sleep",
            "103 root 0 -20 0 0 0 I 0.0 0.0 0:00.00 kworker/0:0H").map { ProcessInfo.parseLine(it) }
        assertEquals(listOf("-20", "5", "10"), rows.sortedWith(ProcessInfo.byNice).map { it.nice })
    }

    /**
     * Both byte counts exceed Int.MAX_VALUE (2147483647). MB is bytes / 1048576 with one decimal,
     * so 3000000000 gives 2861.0 and 5000000000 gives 4768.4.
     */
    @Test fun systemInformationShowsTrafficAboveTwoGigabytes() {
        val eth0 = NetworkInfoParser(app, NetworkInterface2.ETH0)
        eth0.filterInterfaces(listOf("2: eth0: <BROADCAST,MULTICAST,UP,LOWER_UP> mtu 1500", "RX:  bytes packets errors dropped  missed   mcast",
            "3000000000 2500000 0 0 0 0", "TX:  bytes packets errors dropped carrier collsns", "5000000000 3000000 0 0 0 0"))
        val rows = eth0.buildDetails().associate { it.key to it.value }
        assertEquals("2861.0 MB", rows["RX bytes:"])
        assertEquals("4768.4 MB", rows["TX bytes:"])
    }

    @Test fun wakeOnLanInstallsAddsAndWakes() {
        // A UDP socket on a free loopback port. Its number is written to hw/wol-port, and the
        // magic packet is expected to arrive on it.
        DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { sock ->
            pi.file("hw/wol-port").writeText(sock.localPort.toString())
            val a = start(ActivityWakeOnLan::class.java)
            dialog("wakeonlan").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor("installed") { a.permissionGranted }
            assertTrue(pi.file("/var/lib/dpkg/packages").readText().contains("wakeonlan"))
            // Fills the add dialog with a name and a MAC and confirms it. The looper is idled
            // after opening and after confirming, so the dialog and the list update both run.
            fun add(mac: String) {
                a.findViewById<View>(R.id.aggiungiButton).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                val d = ShadowDialog.getLatestDialog() as AlertDialog
                d.findViewById<EditText>(R.id.nomePcEditText)!!.setText("pc")
                d.findViewById<EditText>(R.id.macEditText)!!.setText(mac)
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
            val list = a.findViewById<LinearLayout>(R.id.layoutListaPc)
            // An empty MAC is refused, so no row is added. A valid MAC is saved, as shown by a
            // second screen whose wolManager loads one entry.
            add("")
            assertEquals(0, list.childCount)
            add("00:11:22:33:44:55")
            assertEquals(1, start(ActivityWakeOnLan::class.java).wolManager.load().size)
            list.getChildAt(0).findViewById<View>(R.id.wakeButton).performClick()
            // Each receive waits at most 50 ms, so waitFor keeps polling until a packet arrives.
            sock.soTimeout = 50
            val packet = DatagramPacket(ByteArray(200), 200)
            waitFor("magic packet") { try { sock.receive(packet); true } catch (e: SocketTimeoutException) { false } }
            val mac = byteArrayOf(0, 0x11, 0x22, 0x33, 0x44, 0x55)
            // A magic packet is 6 bytes of 0xFF followed by the MAC 16 times, 6 + 96 = 102 bytes,
            // compared up to packet.length.
            val want = ByteArray(6) { -1 } + (1..16).flatMap { mac.asList() }
            assertArrayEquals(want, packet.data.copyOf(packet.length))
            waitFor("result toast") { ShadowToast.getTextOfLatestToast()?.toString()?.contains("00:11:22:33:44:55") == true }
        }
    }

    /**
     * Two results come back but only one ResultConfig is given. Both still get a GaugeWidget: the
     * first with label L1 showing 42, and the second showing hello.
     */
    @Test fun userWidgetRunsItsCommand() {
        val w = UserWidget("t", "echo '<result1>42</result1><result2>hello</result2>'")
        w.autostart = true
        w.resultConfigs = listOf(ResultConfig().apply { useGauge = true; label = "L1" })
        val a = start(ActivityUserWidget::class.java, intent(ActivityUserWidget::class.java).putExtra("userwidget", w.toJson()))
        val layout = a.findViewById<LinearLayout>(R.id.layout_widgets)
        waitFor("results") { layout.childCount == 2 }
        val g = layout.getChildAt(0) as GaugeWidget
        assertEquals("L1", g.label)
        assertEquals("42", g.getResult())
        assertEquals("hello", (layout.getChildAt(1) as GaugeWidget).getResult())
    }

    /**
     * The command sleeps 2 s, so the pause and resume, made once signed in, land while the first
     * reading is still running. After resume, a single widget showing 7 must appear.
     */
    @Test fun userWidgetReadingStartsAgainAfterAPauseWithoutStop() {
        val w = UserWidget("t", "sleep 2; echo '<result1>7</result1>'")
        w.autostart = true
        val c = Robolectric.buildActivity(ActivityUserWidget::class.java, intent(ActivityUserWidget::class.java).putExtra("userwidget", w.toJson())).setup()
        waitFor("signed in") { SSHManager.getInstance(device()).client?.isAuthenticated == true }
        c.pause().resume()
        val layout = c.get().findViewById<LinearLayout>(R.id.layout_widgets)
        waitFor("result") { layout.childCount == 1 }
        assertEquals("7", (layout.getChildAt(0) as GaugeWidget).getResult())
    }

    @Test fun userWidgetResultOfManyLinesIsRead() {
        // Twenty thousand lines, 100000 characters, between the result1 tags must come back whole.
        val lines = "line\n".repeat(20000)
        assertEquals(lines, ScriptResults.parse("<result1>$lines</result1>")!!.result1)
    }

    /**
     * Widget a already exists. Saving another a shows a dialog quoting the name and keeps the
     * screen open. Saving b finishes the screen and hands b back to the list screen, which stores
     * it ahead of a on pause.
     */
    @Test fun userWidgetCreatedOnceByName() {
        UserWidgetStore(app, "pi").apply { widgets = listOf(UserWidget("a", "uptime")); save() }
        val lc = Robolectric.buildActivity(ActivityListaIxmeRa::class.java, intent(ActivityListaIxmeRa::class.java)).setup()
        lc.get().findViewById<View>(R.id.bottombar_fab).performClick()
        val req = shadowOf(lc.get()).nextStartedActivityForResult
        val cc = Robolectric.buildActivity(ActivityUserWidgetConfig::class.java, req.intent).setup()
        val c = cc.get()
        c.findViewById<EditText>(R.id.nome_edittext).setText("a")
        c.findViewById<EditText>(R.id.comando_edittext).setText("date")
        c.findViewById<View>(R.id.fab_salva).performClick()
        dialog("\"a\"")
        assertFalse(c.isFinishing)
        c.findViewById<EditText>(R.id.nome_edittext).setText("b")
        c.findViewById<View>(R.id.fab_salva).performClick()
        assertTrue(c.isFinishing)
        // Passes the config screen's result code and intent to the list screen's pending request.
        shadowOf(lc.get()).receiveResult(req.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        lc.pause()
        assertEquals(listOf("b", "a"), UserWidgetStore(app, "pi").loadIxmeRa().map { it.name })
    }

    @Test fun savedCommandsDefaultsOpenTheShellOrReturnTheChoice() {
        val ac = Robolectric.buildActivity(ActivityListaComandi::class.java, intent(ActivityListaComandi::class.java)).setup()
        val a = ac.get()
        val rv = a.findViewById<RecyclerView>(R.id.comandi_recyclerview)
        // The list starts with two entries. An empty command is refused and leaves two, and uptime
        // becomes the first entry.
        assertEquals(2, rv.adapter!!.itemCount)
        fun add(cmd: String) {
            a.findViewById<View>(R.id.aggiungiButton).performClick()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            d.findViewById<EditText>(R.id.nomeEditText)!!.setText("n")
            d.findViewById<EditText>(R.id.comandoEditText)!!.setText(cmd)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        add("")
        assertEquals(2, rv.adapter!!.itemCount)
        add("uptime")
        assertEquals("uptime", a.listaComandiAdapter.commands[0].command)
        // Pausing stores the list, so the second screen b also finds uptime first.
        ac.pause()
        // Lays the list out so that position 0 has a view holder, then clicks its row.
        fun clickFirst(rv: RecyclerView) {
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        clickFirst(rv)
        // Without request_code, the click opens the shell with the command in comando_in_coda.
        // With request_code 1, it returns RESULT_OK with the command in comando and starts
        // nothing.
        val shell = shadowOf(a).nextStartedActivity
        assertEquals(a.listaComandiAdapter.commands[0].command, shell.getStringExtra("comando_in_coda"))
        val b = start(ActivityListaComandi::class.java, intent(ActivityListaComandi::class.java).putExtra("request_code", 1))
        clickFirst(b.findViewById(R.id.comandi_recyclerview))
        assertEquals(Activity.RESULT_OK, shadowOf(b).resultCode)
        assertEquals("uptime", shadowOf(b).resultIntent.getStringExtra("comando"))
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test fun learningResourcesOpenTheirPage() {
        val r = start(ActivityListaRisorse::class.java, Intent())
        val g = r.findViewById<GridView>(R.id.gridview)
        assertTrue(g.adapter.count > 0)
        // The click is made with a null view, and item 0 is expected to open a page with
        // ACTION_VIEW.
        g.performItemClick(null, 0, 0)
        assertEquals(Intent.ACTION_VIEW, shadowOf(r).nextStartedActivity.action)
    }

    @Test fun pinoutDiagramOpens() {
        val s = start(ActivityListaSchemi::class.java, Intent())
        val g = s.findViewById<GridView>(R.id.gridview)
        assertTrue(g.adapter.count > 0)
        // Item 13 is expected to open ActivitySchemi, whose titolo extra becomes the action bar
        // title and whose description is the abilita_1_wire string.
        g.performItemClick(null, 13, 13)
        val i = shadowOf(s).nextStartedActivity
        assertEquals(ActivitySchemi::class.java.name, i.component!!.className)
        val d = Robolectric.buildActivity(ActivitySchemi::class.java, i).setup().get()
        assertEquals(i.getStringExtra("titolo"), d.supportActionBar!!.title)
        assertEquals(d.getString(R.string.abilita_1_wire), d.findViewById<TextView>(R.id.descrizioneTextView).text.toString())
    }
}
