/*
 * Drives the saved-commands list and the user-widgets list through Robolectric as a user would.
 * Each step long-presses a row to open its popup menu, picks an item or dialog button, and drains
 * the looper with idle(). Each test edits, deletes and reorders rows, then stops the activity. It
 * then builds a fresh activity with the same device extra and checks that the new adapter reads
 * back the changed list. The widget test also seeds a second device's store, to check that edits
 * on one device leave the other's widgets untouched.
 */
package hwb

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.commands.CommandAdapter
import app.contextmenu.Device
import app.ixmera.UserWidget
import app.ixmera.UserWidgetStore
import app.ixmera.WidgetAdapter
import it.Bratatix.raspcontroller.activity.*
import it.ettoregallina.raspcontroller.huawei.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import testing.idle

/** Editing the saved commands and the user widgets lists. */
@RunWith(RobolectricTestRunner::class)
class ListEditsTest {
    /**
     * Read through a getter, so each use fetches the application of the running Robolectric test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both list screens read the device from the "dispositivo" extra. Passing the same dev name
     * again reopens the same device's data, which is how the tests check that changes are kept
     * across activity instances.
     */
    private fun intent(c: Class<*>, dev: String = "pi") =
        Intent(app, c).putExtra("dispositivo", Device(dev, "127.0.0.1", 22, 10, "root", "x"))

    /** Long-presses row [pos] of [rv] and picks [item] in its popup menu. */
    private fun menu(rv: RecyclerView, pos: Int, item: Int) {
        // The RecyclerView has no real window here, so it is measured and laid out by hand.
        // Without this no view holders exist, and findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performLongClick()
        // The long press builds the popup menu. The shadow exposes the latest menu and its
        // listener, so the item is chosen by calling the listener directly rather than through a
        // shown menu.
        val p: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(p).onMenuItemClickListener.onMenuItemClick(p.menu.findItem(item))
        idle()
    }
    /**
     * Accepts the most recent dialog, as needed after an R.id.elimina choice that asks for
     * confirmation.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
    }

    @Test fun savedCommandsEditDuplicateDeleteReorderAreKept() {
        val ac = Robolectric.buildActivity(ActivityListaComandi::class.java, intent(ActivityListaComandi::class.java)).setup()
        val a = ac.get()
        val rv = a.findViewById<RecyclerView>(R.id.comandi_recyclerview)
        val ad = rv.adapter as CommandAdapter
        // Opens R.id.modifica on row 0 and checks that the dialog is prefilled with that row's
        // name. It then replaces only the command text and saves.
        fun edit(cmd: String) {
            menu(rv, 0, R.id.modifica)
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(a.getString(R.string.spegni), d.findViewById<EditText>(R.id.nomeEditText)!!.text.toString())
            d.findViewById<EditText>(R.id.comandoEditText)!!.setText(cmd)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        }
        // The test expects a blank command (one space) to be refused: row 0 keeps its previous
        // command afterwards.
        edit(" ")
        assertEquals("sudo /sbin/shutdown -h now", ad.commands[0].command)
        edit("uptime")
        assertEquals("uptime", ad.commands[0].command)
        // Duplicating row 0 puts the copy at the top with " (2)" appended to its name and the same
        // command, which gives [off (2), off, riavvia].
        menu(rv, 0, R.id.duplica)
        val off = a.getString(R.string.spegni)
        assertEquals(listOf("$off (2)", off, a.getString(R.string.riavvia)), ad.commands.map { it.name })
        assertEquals("uptime", ad.commands[0].command)
        // Row 2 is now the R.string.riavvia entry; after confirming, the list is [off (2), off].
        menu(rv, 2, R.id.elimina)
        confirm()
        shadowOf(a).clickMenuItem(R.id.ordina)
        assertTrue(ad.reordering)
        // Moving 0 to 1 while reordering gives [off, off (2)], both with "uptime", which is the
        // order the reopened screen must load.
        ad.moveItem(0, 1)
        shadowOf(a).clickMenuItem(R.id.fine)
        // Pausing and stopping lets the activity save before a second instance is built.
        ac.pause().stop()
        val b = Robolectric.buildActivity(ActivityListaComandi::class.java, intent(ActivityListaComandi::class.java)).setup().get()
        val kept = (b.findViewById<RecyclerView>(R.id.comandi_recyclerview).adapter as CommandAdapter).commands
        assertEquals(listOf(off to "uptime", "$off (2)" to "uptime"), kept.map { it.name to it.command })
    }

    @Test fun userWidgetsEditDeleteReorderPerDeviceAreKept() {
        // Three widgets are seeded under "pi" and one under "other", but only "pi" is opened.
        UserWidgetStore(app, "pi").apply { widgets = listOf(UserWidget("a", "uptime"), UserWidget("b", "df"), UserWidget("c", "free")); save() }
        UserWidgetStore(app, "other").apply { widgets = listOf(UserWidget("x", "ls")); save() }
        val lc = Robolectric.buildActivity(ActivityListaIxmeRa::class.java, intent(ActivityListaIxmeRa::class.java)).setup()
        val a = lc.get()
        val rv = a.findViewById<RecyclerView>(R.id.ixmera_recyclerview)
        val ad = rv.adapter as WidgetAdapter
        // Editing row 1 (b/df) starts the config screen for a result rather than showing a dialog.
        // The request is caught from the shadow and replayed into a separately built
        // ActivityUserWidgetConfig.
        menu(rv, 1, R.id.modifica)
        val req = shadowOf(a).nextStartedActivityForResult
        val c = Robolectric.buildActivity(ActivityUserWidgetConfig::class.java, req.intent).setup().get()
        assertEquals("df", c.findViewById<EditText>(R.id.comando_edittext).text.toString())
        c.findViewById<EditText>(R.id.comando_edittext).setText("date")
        c.findViewById<View>(R.id.fab_salva).performClick()
        assertTrue(c.isFinishing)
        // The config screen's result is handed back by hand, because the two activities were built
        // separately.
        shadowOf(a).receiveResult(req.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        assertEquals("date", ad.widgets[1].command)
        // After confirming, deleting row 0 leaves [b, c].
        menu(rv, 0, R.id.elimina)
        confirm()
        assertEquals(listOf("b", "c"), ad.widgets.map { it.name })
        shadowOf(a).clickMenuItem(R.id.ordina)
        // Here ordering mode shows up as isLongPressDragEnabled2 returning true.
        assertTrue(ad.isLongPressDragEnabled2())
        // Moving 0 to 1 gives [c, b]. Row b keeps its edited command "date", which the reopened
        // list must show.
        ad.onItemMoved(0, 1)
        lc.pause().stop()
        val b = Robolectric.buildActivity(ActivityListaIxmeRa::class.java, intent(ActivityListaIxmeRa::class.java)).setup().get()
        val kept = (b.findViewById<RecyclerView>(R.id.ixmera_recyclerview).adapter as WidgetAdapter).widgets
        assertEquals(listOf("c" to "free", "b" to "date"), kept.map { it.name to it.command })
        // The "other" device's store still holds only its own widget.
        assertEquals(listOf("x"), UserWidgetStore(app, "other").loadIxmeRa().map { it.name })
    }
}
