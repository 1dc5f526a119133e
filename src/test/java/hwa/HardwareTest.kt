/*
 * Drives the GPIO settings, GPIO control, Pi camera, USB camera and system-information screens
 * through Robolectric, using the device that PiScreens sets up. Each test first prepares files
 * under pi.file, such as sysfs-style GPIO folders, /boot/config.txt and /dev/video*, or commits
 * shared preferences, and only then starts a screen. It then works the screen's views, menus and
 * dialogs and checks both the views and what ended up on the Pi or in preferences. When a test
 * needs saved state, it closes the screen with pause, stop and destroy (or pause alone) before
 * reading the preferences. Waits go through waitFor with long limits because every screen reaches
 * the Pi over SSH.
 */
package hwa

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import app.gpio.GpioAdapter
import app.gpio.GpioTouchCallback
import it.Bratatix.raspcontroller.activity.*
import it.ettoregallina.raspcontroller.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.dialogWith
import testing.findEdit
import testing.message
import testing.idle
import testing.waitFor

/** GPIO and cameras through the app's screens, against the Pi stand-in. */
@RunWith(RobolectricTestRunner::class)
class HardwareTest : PiScreens() {
    /**
     * Creates a GPIO folder for pin n with direction and value files, each ending in a newline.
     * The tests read the same files back with trim() to see what the screens wrote.
     */
    private fun pin(n: Int, dir: String, value: Int) {
        pi.file("/sys/class/gpio/gpio$n").mkdirs()
        pi.file("/sys/class/gpio/gpio$n/direction").writeText("$dir\n")
        pi.file("/sys/class/gpio/gpio$n/value").writeText("$value\n")
    }

    /**
     * Stores the GPIO configuration JSON for device "pi" in the gpio_configuration_list
     * preferences. commit() writes synchronously, so the data is in place before the next screen
     * starts.
     */
    private fun enable(json: String) =
        ctx.getSharedPreferences("gpio_configuration_list", 0).edit().putString("pi", json).commit()

    /**
     * Builds one configuration object with abilitato true, inverso false and durata_impulso 1.5.
     * The name goes in unescaped, so it must not hold quotes. Example: gpio(18, pulse = true)
     * gives num 18, an empty nome_assegnato and impulsivo true.
     */
    private fun gpio(n: Int, name: String = "", pulse: Boolean = false) =
        "{\"num\":$n,\"abilitato\":true,\"nome_assegnato\":\"$name\",\"impulsivo\":$pulse,\"inverso\":false,\"durata_impulso\":1.5}"

    /**
     * Waits up to 20 s until the list has rows and the wait view is no longer visible. It then
     * lays the list out at 1000×2000 and idles, because a RecyclerView has no child views before a
     * layout pass and getChildAt would return null.
     */
    private fun rows(a: Activity): RecyclerView {
        val rv = a.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(waitFor(20000) { (rv.adapter?.itemCount ?: 0) > 0 && a.findViewById<View>(R.id.wait_view).visibility != View.VISIBLE })
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000); idle()
        return rv
    }

    /**
     * Edits the first grid row, which the num check below shows to be pin 2, through its checkbox,
     * two spinners, duration field and rename dialog. It then closes the screen and checks the
     * stored JSON, and that device "other" still has its first pin off.
     */
    @Test
    fun gpioSettingsKeptPerDevice() {
        val c = Robolectric.buildActivity(ActivityImpostazioniGpio::class.java,
            Intent(ctx, ActivityImpostazioniGpio::class.java).putExtra("nome_dispositivo", "pi")).setup()
        val grid = c.get().findViewById<GridView>(R.id.gridview)
        // The 4000-pixel-high layout makes the grid create at least its first row as a child view.
        grid.measure(1000, 4000); grid.layout(0, 0, 1000, 4000)
        val row = grid.getChildAt(0)
        row.findViewById<CheckBox>(R.id.abilita_checkbox).performClick()
        // Position 1 of each spinner is expected to come out as inverso and impulsivo true in the
        // saved JSON.
        row.findViewById<Spinner>(R.id.spinner_diretto_inverso).setSelection(1)
        row.findViewById<Spinner>(R.id.spinner_impulsivo).setSelection(1)
        // Idling lets the spinners' selection callbacks run before the next field is edited.
        idle()
        row.findViewById<EditText>(R.id.durata_impulso_edittext).setText("2.5")
        row.findViewById<View>(R.id.rinomina_imageview).performClick()
        // The rename icon opens an AlertDialog. findEdit looks up its EditText in the window's
        // view tree, and the positive button applies the name.
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(d.window!!.decorView)!!.setText("Fan")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The preferences are read only after destroy, once the screen has closed.
        c.pause().stop().destroy()
        val saved = org.json.JSONArray(ctx.getSharedPreferences("gpio_configuration_list", 0).getString("pi", null)).getJSONObject(0)
        assertEquals(2, saved.getInt("num"))
        assertEquals("Fan", saved.getString("nome_assegnato"))
        assertTrue(saved.getBoolean("abilitato") && saved.getBoolean("inverso") && saved.getBoolean("impulsivo"))
        assertEquals(2.5, saved.getDouble("durata_impulso"), 0.0)
        // another device keeps its own settings
        assertFalse(app.gpio.GpioConfigStore(ctx, "other").loadGpios()[0].enabled)
    }

    @Test
    fun gpioSettingsKeptWhenRowsAreReused() {
        // Pins 17 and 18 get GPIO files because the control screen opened at the end reads their
        // values.
        pin(17, "out", 0); pin(18, "out", 0)
        val c = Robolectric.buildActivity(ActivityImpostazioniGpio::class.java,
            Intent(ctx, ActivityImpostazioniGpio::class.java).putExtra("nome_dispositivo", "pi")).setup()
        val grid = c.get().findViewById<GridView>(R.id.gridview)
        // Scrolls the grid 100 pixels at a time toward pos until that row is visible, then returns
        // its child view. The child index is pos minus the first visible position: for example,
        // pos 15 with first visible 12 is child 3.
        fun row(pos: Int): View {
            while (pos !in grid.firstVisiblePosition..grid.lastVisiblePosition) {
                grid.scrollListBy(if (pos < grid.firstVisiblePosition) -100 else 100); idle()
            }
            return grid.getChildAt(pos - grid.firstVisiblePosition)
        }
        // Grid positions start at pin 2, so position 15 is pin 17 and position 16 is pin 18, as
        // the saved checks confirm.
        row(15).run { findViewById<CheckBox>(R.id.abilita_checkbox).performClick(); findViewById<Spinner>(R.id.spinner_diretto_inverso).setSelection(1) }
        row(16).run { findViewById<CheckBox>(R.id.abilita_checkbox).performClick(); findViewById<Spinner>(R.id.spinner_impulsivo).setSelection(1) }
        // Visiting every position from 25 down to 0 and back up to 25 makes the grid reuse row
        // views. A row view rebound to another pin must not carry its spinner values into pins 17
        // and 18.
        for (p in (25 downTo 0) + (0..25)) row(p)
        c.pause().stop().destroy()
        val saved = org.json.JSONArray(ctx.getSharedPreferences("gpio_configuration_list", 0).getString("pi", null))
        for (i in 0 until saved.length()) saved.getJSONObject(i).run {
            // Only pin 17 may be inverso and only pin 18 impulsivo; the message names the pin that
            // fails.
            assertEquals("pin ${getInt("num")}", getInt("num") == 17, getBoolean("inverso"))
            assertEquals("pin ${getInt("num")}", getInt("num") == 18, getBoolean("impulsivo"))
        }
        // Only pins 17 and 18 were enabled, so they are rows 0 and 1 of the control screen. Pin 17
        // reads 0 but is inverted, so its toggle shows on.
        val a = screen(ActivityGpio::class.java).get()
        assertTrue(rows(a).getChildAt(0).findViewById<ToggleButton>(R.id.onoff_button).isChecked)
        rows(a).getChildAt(1).findViewById<View>(R.id.impulsivo_button).performClick()
        assertTrue(waitFor(10000) { pi.file("/sys/class/gpio/gpio18/value").readText().trim() == "1" })
    }

    /**
     * Checks that the toggle writes 1 to pin 17 and that the direction button switches the pin to
     * in, after which the toggle stops taking clicks. It also checks that the pulse button on pin
     * 18 sets 1 and then returns to 0.
     */
    @Test
    fun gpioToggleDirectionAndPulse() {
        pin(17, "out", 0)
        pin(18, "out", 0)
        // Pin 17 is named Pump and pin 18 is a pulse pin; both are configured before the screen
        // opens.
        enable("[" + gpio(17, "Pump") + "," + gpio(18, pulse = true) + "]")
        val a = screen(ActivityGpio::class.java).get()
        val row = rows(a).getChildAt(0)
        assertTrue(row.findViewById<TextView>(R.id.gpio_textview).text.contains("Pump"))
        val dir = row.findViewById<Button>(R.id.direction_button)
        val onoff = row.findViewById<ToggleButton>(R.id.onoff_button)
        assertTrue(onoff.isEnabled); assertFalse(onoff.isChecked)
        onoff.performClick()
        assertTrue(waitFor(10000) { pi.file("/sys/class/gpio/gpio17/value").readText().trim() == "1" })
        assertTrue(waitFor(5000) { onoff.isChecked })
        assertEquals("OUT", dir.text)
        dir.performClick()
        assertTrue(waitFor(10000) { pi.file("/sys/class/gpio/gpio17/direction").readText().trim() == "in" })
        assertTrue(waitFor(5000) { dir.text == "IN" })
        // Once the pin is an input, the toggle is expected to stop being clickable.
        assertFalse(onoff.isClickable)
        rows(a).getChildAt(1).findViewById<View>(R.id.impulsivo_button).performClick()
        // The pulse pin is first seen at 1 and then back at 0; each of the two waits has its own
        // 10 s budget.
        assertTrue(waitFor(10000) { pi.file("/sys/class/gpio/gpio18/value").readText().trim() == "1" })
        assertTrue(waitFor(10000) { pi.file("/sys/class/gpio/gpio18/value").readText().trim() == "0" })
    }

    /**
     * Starts a toggle on pin 2 and a direction change on pin 3, then scrolls those two row views
     * onto other pins before the commands' results are handled. The reused views must keep showing
     * the state of the pins they now hold.
     */
    @Test
    fun gpioRowsShowTheirOwnPinWhenACommandEndsAfterScrolling() {
        // Pins 2 to 27 give 26 enabled rows, more than fit in the 400-pixel-high list laid out
        // below.
        val nums = 2..27
        nums.forEach { pin(it, "out", 0) }
        enable(nums.joinToString(",", "[", "]") { gpio(it) })
        val rv = rows(screen(ActivityGpio::class.java).get())
        // A 400-pixel layout leaves only a few rows on screen, so scrolling recycles the first two
        // row views.
        rv.measure(1000, 400); rv.layout(0, 0, 1000, 400)
        val onoff = rv.getChildAt(0).findViewById<ToggleButton>(R.id.onoff_button)
        val dir = rv.getChildAt(1).findViewById<Button>(R.id.direction_button)
        onoff.performClick(); dir.performClick()
        // the commands end on the Pi; their results wait on the main looper while the rows scroll
        val end = System.currentTimeMillis() + 10000
        // This loop sleeps on the test thread instead of idling the main looper. The finished
        // commands therefore cannot deliver their results to the views yet.
        while (System.currentTimeMillis() < end && (pi.file("/sys/class/gpio/gpio2/value").readText().trim() != "1" ||
                pi.file("/sys/class/gpio/gpio3/direction").readText().trim() != "in")) Thread.sleep(50)
        // Gives the adapter position of the row that now holds v, or -1 if v is no longer inside
        // an item view.
        fun position(v: View) = rv.findContainingItemView(v)?.let { rv.getChildAdapterPosition(it) } ?: -1
        // Scrolls 100 pixels at a time until both views have been reused for position 2 or later,
        // or until the list cannot scroll any further.
        while ((position(onoff) < 2 || position(dir) < 2) && rv.canScrollVertically(1)) rv.scrollBy(0, 100)
        assertTrue(position(onoff) >= 2 && position(dir) >= 2)
        // When every task in the adapter's tasks list is FINISHED, the held-back results have been
        // delivered. The reused views must still show their new pins unchanged: value 0 and
        // direction out.
        assertTrue(waitFor(10000) { (rv.adapter as GpioAdapter).tasks.all { it.status == android.os.AsyncTask.Status.FINISHED } })
        assertFalse(onoff.isChecked)
        assertEquals("OUT", dir.text)
    }

    /**
     * Moves row 0 below row 1 in sort mode and checks that the order saved for device pi is
     * [18,17]. It then checks that a new control screen starts with GPIO18.
     */
    @Test
    fun gpioReorderKeptPerDevice() {
        pin(17, "out", 0); pin(18, "out", 0)
        enable("[" + gpio(17) + "," + gpio(18) + "]")
        val c = screen(ActivityGpio::class.java)
        val rv = rows(c.get())
        // The ordina menu item enters sort mode and fine leaves it. The layout in between gives
        // both rows view holders for onMove.
        shadowOf(c.get()).clickMenuItem(R.id.ordina)
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000)
        // onMove is called directly on a GpioTouchCallback built on the same adapter, in place of
        // a drag gesture.
        GpioTouchCallback(rv.adapter as GpioAdapter).onMove(rv, rv.getChildViewHolder(rv.getChildAt(0)), rv.getChildViewHolder(rv.getChildAt(1)))
        shadowOf(c.get()).clickMenuItem(R.id.fine)
        c.pause().stop().destroy()
        // The order is stored as a JSON array of pin numbers in gpio_order_list under the device
        // name.
        assertEquals("[18,17]", ctx.getSharedPreferences("gpio_order_list", 0).getString("pi", null))
        val row = rows(screen(ActivityGpio::class.java).get()).getChildAt(0)
        assertEquals("GPIO18", row.findViewById<TextView>(R.id.gpio_textview).text.toString())
    }

    /**
     * With pin 17's value file deleted, the read fails, and the row's toggle and direction button
     * are expected to be disabled.
     */
    @Test
    fun gpioListNotValidWhenReadFails() {
        enable("[" + gpio(17) + "]")
        pin(17, "in", 0)
        pi.file("/sys/class/gpio/gpio17/value").delete()
        val a = screen(ActivityGpio::class.java).get()
        val row = rows(a).getChildAt(0)
        assertFalse(row.findViewById<ToggleButton>(R.id.onoff_button).isEnabled)
        assertFalse(row.findViewById<Button>(R.id.direction_button).isEnabled)
    }

    /**
     * Clicks a menu item that shows a list dialog, then clicks entry item of that list. getView
     * builds the row view that performItemClick needs, and idle() runs whatever the click posts.
     */
    private fun pick(menuId: Int, a: Activity, item: Int) {
        shadowOf(a).clickMenuItem(menuId)
        val lv = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        lv.performItemClick(lv.adapter.getView(item, null, lv), item, item.toLong())
        idle()
    }

    /** Answers the save-file request the screen starts, and returns the JPEG written. */
    private fun save(a: Activity): ByteArray {
        // Takes the pending startActivityForResult request, which must be a create-document
        // intent.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, req.intent.action)
        // The content URI is registered with the shadow content resolver to write into an
        // in-memory buffer. After the result is delivered, the buffer holds whatever the screen
        // wrote before receiveResult returned.
        val uri = Uri.parse("content://saved/capture.jpg")
        val out = ByteArrayOutputStream()
        shadowOf(a.contentResolver).registerOutputStream(uri, out)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(uri))
        return out.toByteArray()
    }

    /**
     * Decodes the JPEG and gives its width and height as a pair, for example 160 to 120 for the
     * small capture below.
     */
    private fun jpegSize(b: ByteArray) = BitmapFactory.decodeByteArray(b, 0, b.size).let { it.width to it.height }

    /**
     * With neither /boot/config.txt nor /hw/camera on the Pi, the camera screen is expected to
     * show the camera_non_trovata dialog.
     */
    @Test
    fun piCameraNotDetected() {
        screen(ActivityCameraPiModule::class.java)
        assertNotNull(dialogWith(ctx.getString(R.string.camera_non_trovata)))
    }

    @Test
    fun piCameraStreamsSettingsAndCaptures() {
        // start_x=1 in /boot/config.txt together with the /hw/camera file lets the camera be
        // found, unlike in piCameraNotDetected.
        pi.file("/boot").mkdirs(); pi.file("/boot/config.txt").writeText("start_x=1\n"); pi.file("/hw/camera").writeText("")
        val c = screen(ActivityCameraPiModule::class.java)
        val a = c.get()
        assertTrue(waitFor(20000) { a.bitmap != null })
        // Quality entry 2 is expected to give 160-pixel-wide frames. Capture entry 0 then saves a
        // 160×120 frame, and entry 1 a 2592×1944 capture, which gets up to 30 s to reach the save
        // request.
        pick(R.id.menuQualita, a, 2)
        assertTrue(waitFor(20000) { a.bitmap?.width == 160 })
        pick(R.id.menuCattura, a, 0)
        assertEquals(160 to 120, jpegSize(save(a)))
        pick(R.id.menuCattura, a, 1)
        assertTrue(waitFor(30000) { shadowOf(a).peekNextStartedActivityForResult() != null })
        assertEquals(2592 to 1944, jpegSize(save(a)))
        // Entry 2 of the menuBilanciamentoBianco and menuEsposizione lists is expected to be saved
        // as "sun" and "night" in camera_settings once the screen closes.
        pick(R.id.menuBilanciamentoBianco, a, 2)
        pick(R.id.menuEsposizione, a, 2)
        c.pause().stop().destroy()
        val saved = JSONObject(ctx.getSharedPreferences("camera_settings", 0).getString("pi", null)!!)
        assertEquals("sun", saved.getString("bilanciamento_bianco"))
        assertEquals("night", saved.getString("esposizione"))
        waitFor(2000) { false } // the closed screen's capture ends
        // A new screen starts at width 160, so the quality chosen earlier is kept. On timeout, the
        // assertion message lists every dialog shown.
        val b = screen(ActivityCameraPiModule::class.java).get()
        assertTrue(ShadowDialog.getShownDialogs().map { message(it) }.toString(), waitFor(20000) { b.bitmap != null })
        assertEquals(160, b.bitmap!!.width)
    }

    @Test
    fun usbCameraInstallsStreamsAndCaptures() {
        // Two video device files are expected to give the device list video0 and video1. The first
        // dialog mentioning fswebcam is confirmed to install it.
        pi.file("/dev/video0").writeText("")
        pi.file("/dev/video1").writeText("")
        val c = screen(ActivityCameraUsb::class.java)
        val a = c.get()
        dialogWith("fswebcam")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor(30000) { a.bitmap != null })
        assertEquals(listOf("video0", "video1"), a.devices)
        // Quality entry 1 gives 320-pixel frames; the full capture from entry 1 must be wider than
        // that.
        pick(R.id.menuQualita, a, 1)
        assertTrue(waitFor(20000) { a.bitmap?.width == 320 })
        pick(R.id.menuCattura, a, 0)
        assertEquals(320 to 240, jpegSize(save(a)))
        pick(R.id.menuCattura, a, 1)
        assertTrue(waitFor(30000) { shadowOf(a).peekNextStartedActivityForResult() != null })
        assertTrue(jpegSize(save(a)).first > 320)
        // In the menuOpzioni dialog, nitidezzaSeekbar 110, contrastoSeekbar 120 and
        // saturazioneSeekbar 140 are expected to be saved as 10, 20 and 40, while
        // luminositaSeekBar 30 stays 30.
        shadowOf(a).clickMenuItem(R.id.menuOpzioni)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        for ((id, v) in listOf(R.id.nitidezzaSeekbar to 110, R.id.contrastoSeekbar to 120, R.id.luminositaSeekBar to 30, R.id.saturazioneSeekbar to 140))
            d.findViewById<android.widget.SeekBar>(id)!!.progress = v
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After pause alone, usb_camera_settings must already hold lunghezza 320 and the four
        // values.
        c.pause()
        val saved = JSONObject(ctx.getSharedPreferences("usb_camera_settings", 0).getString("pi", null)!!)
        assertEquals(320, saved.getInt("lunghezza"))
        assertEquals(listOf(10, 20, 30, 40), listOf("nitidezza", "contrasto", "luminosita", "saturazione").map { saved.getInt(it) })
        // The install is checked in the Pi's dpkg package list.
        assertTrue(pi.file("/var/lib/dpkg/packages").readText().contains("fswebcam"))
    }

    /**
     * Opens the options menu through a RoboMenu and picks share_screenshot. It expects a chooser
     * wrapping a send intent whose stream is a FileProvider URI pointing to a PNG in the cache
     * folder.
     */
    @Test
    fun shareScreenshotFromTheMenuThroughFileProvider() {
        val a = screen(ActivityInfoRaspberry::class.java).get()
        assertTrue(waitFor(20000) { a.findViewById<View>(R.id.wait_view).visibility == View.GONE })
        val menu = org.robolectric.fakes.RoboMenu(a)
        assertTrue(a.onCreateOptionsMenu(menu))
        val item = menu.findItem(R.id.share_screenshot)
        assertEquals("Share screenshot", item.title)
        a.onOptionsItemSelected(item)
        val end = System.currentTimeMillis() + 20000
        // Advances the main looper 100 ms at a time, for up to 20 s, until the screen starts an
        // activity.
        while (shadowOf(a).peekNextStartedActivity() == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        a.screenshotManager.task?.cancel(true)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(a.getString(R.string.info_raspberry), send.getStringExtra(Intent.EXTRA_SUBJECT))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(ctx.packageName + ".fileprovider", uri.authority)
        // The file is looked up directly in cacheDir under the URI's last path segment.
        val png = java.io.File(a.cacheDir, uri.lastPathSegment!!).readBytes()
        val shot = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(a.window.decorView.width, shot.width)
        assertTrue(shot.height > a.window.decorView.height) // the scrolled list is all there
    }
}
