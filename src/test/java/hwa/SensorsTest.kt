/*
 * Opens each sensor screen for the device that PiScreens sets up, with sensor readings written as
 * key=value lines under pi.file. Results are read back from gauges, text views and widgets.
 * Readings are changed or deleted while a screen runs to check the next reading, the failure
 * dialog and NaN gauges. Script files are deleted before the riconfigura menu item to check that
 * it puts them back. Sense HAT panel commands are checked in the files under /hw/sense-hat.
 */
package hwa

import android.app.Activity
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.terminal.Ds18b20Widget
import it.Bratatix.raspcontroller.activity.*
import it.Bratatix.raspcontroller.views.GaugeView
import it.ettoregallina.raspcontroller.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.dialogWith
import testing.findEdit
import testing.idle
import testing.waitFor

/** DHT, BMP/BME, DS18B20 and Sense HAT screens against the Pi stand-in's sensors. */
@RunWith(RobolectricTestRunner::class)
class SensorsTest : PiScreens() {
    /**
     * Starts the screen and drops the controller; PiScreens still closes the screen after the
     * test.
     */
    private fun <T : Activity> open(cls: Class<T>): T = screen(cls).get()

    /**
     * The current value of a GaugeView, which the tests expect to be NaN when there is no reading.
     */
    private fun gauge(a: Activity, id: Int) = a.findViewById<GaugeView>(id).value

    /**
     * The text of a file on the Pi, or "" while the file does not exist yet. This lets the checks
     * inside waitFor run before the screen has written anything.
     */
    private fun written(path: String) = pi.file(path).let { if (it.exists()) it.readText() else "" }

    @Test
    fun dhtInstallsUploadsAndReadsEvery2s() {
        // The reading lives at /hw/dht/2. Selecting sensoreSpinner position 1 and confirming the
        // dialog that contains "•" come before the first reading, which gets 40 s.
        pi.file("/hw/dht").mkdirs()
        pi.file("/hw/dht/2").writeText("model=DHT22 temperature=23.5 humidity=41.0\n")
        val a = open(ActivityDHT::class.java)
        a.findViewById<Spinner>(R.id.sensoreSpinner).setSelection(1)
        idle()
        a.findViewById<View>(R.id.bottombar_fab).performClick()
        dialogWith("•")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor(40000) { gauge(a, R.id.gauge_temperatura) == 23.5f })
        assertEquals(41f, gauge(a, R.id.gauge_umidita))
        assertTrue(pi.file("/RaspController/dht_v6.py").exists())
        // The changed file must show up in a later reading within 20 s.
        pi.file("/hw/dht/2").writeText("model=DHT22 temperature=25.0 humidity=44.0\n")
        assertTrue(waitFor(20000) { gauge(a, R.id.gauge_temperatura) == 25f })
        // Deleting the reading must lead to the failure dialog and a NaN temperature gauge.
        pi.file("/hw/dht/2").delete()
        assertNotNull(dialogWith("Failed to get a reading"))
        assertTrue(gauge(a, R.id.gauge_temperatura).isNaN())
        // With the script gone, riconfigura has to upload dht_v6.py again.
        pi.file("/RaspController/dht_v6.py").delete()
        shadowOf(a).clickMenuItem(R.id.riconfigura)
        assertTrue(waitFor(30000) { pi.file("/RaspController/dht_v6.py").exists() })
    }

    @Test
    fun bmeReadsAllFourValuesThenBmp280() {
        // permessi_pacchetti_bmp is committed before open(), so it is stored from the screen's
        // first moment.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("permessi_pacchetti_bmp", true).commit()
        pi.file("/dev/i2c-1").writeText("")
        pi.file("/hw/i2c-1").mkdirs()
        // A BME280 at /hw/i2c-1/76 fills all four gauges. The altitude is expected to be within 5
        // m of 0 with the sea-level pressure the screen starts with.
        pi.file("/hw/i2c-1/76").writeText("chip=BME280 temperature=21.5 pressure=1013.25 humidity=40\n")
        val a = open(ActivityBmp::class.java)
        assertTrue(waitFor(40000) { !gauge(a, R.id.gauge_umidita).isNaN() })
        assertEquals("BME280", a.findViewById<TextView>(R.id.textViewNome).text.toString())
        assertEquals(21.5f, gauge(a, R.id.gauge_temperatura), 0.1f)
        assertEquals(1013.25f, gauge(a, R.id.gauge_pressione), 0.5f)
        assertEquals(0f, gauge(a, R.id.gauge_altitudine), 5f)
        assertEquals(40f, gauge(a, R.id.gauge_umidita), 0.5f)
        // A sea-level pressure of 1000 against a measured 1013.25 puts the sensor below sea level.
        // The usual barometric formula gives about -111 m, and the test only asks for less than
        // -100.
        a.findViewById<EditText>(R.id.pressione_liv_mare_edittext).setText("1000")
        assertTrue(waitFor(20000) { gauge(a, R.id.gauge_altitudine) < -100f })
        // reconfigure uploads the script again; a BMP280 has no humidity
        pi.file("/hw/i2c-1/76").writeText("chip=BMP280 temperature=21.5 pressure=1013.25\n")
        pi.file("/RaspController/bmp_v6.py").delete()
        shadowOf(a).clickMenuItem(R.id.riconfigura)
        // The BMP280 line has no humidity, so the humidity card is hidden after reconfiguring.
        assertTrue(waitFor(30000) { a.findViewById<View>(R.id.umidita_cardview).visibility == View.GONE })
        assertTrue(pi.file("/RaspController/bmp_v6.py").exists())
    }

    @Test
    fun ds18b20ReadsAndRenames() {
        // The 28-0316a27949ff folder and w1_bus_master1 make one sensor. The t=23125 on the second
        // line is expected as 23.125, that is, divided by 1000.
        pi.file("/sys/bus/w1/devices/28-0316a27949ff").mkdirs()
        pi.file("/sys/bus/w1/devices/w1_bus_master1").mkdirs()
        val slave = pi.file("/sys/bus/w1/devices/28-0316a27949ff/w1_slave")
        slave.writeText("72 01 4b 46 7f ff 0e 10 57 : crc=57 YES\n72 01 4b 46 7f ff 0e 10 57 t=23125\n")
        val a = open(ActivityDS18B20::class.java)
        val layout = a.findViewById<ViewGroup>(R.id.layout_temperature)
        assertTrue(waitFor(30000) { layout.childCount == 1 && (layout.getChildAt(0) as Ds18b20Widget).temperatura == 23.125f })
        slave.writeText("72 01 4b 46 7f ff 0e 10 57 : crc=57 YES\n72 01 4b 46 7f ff 0e 10 57 t=24500\n")
        val w = layout.getChildAt(0) as Ds18b20Widget
        assertTrue(waitFor(20000) { w.temperatura == 24.5f })
        // The edit icon opens a dialog, and the new name shows on the same widget once the
        // positive button is pressed.
        w.findViewById<View>(R.id.edit_imageview).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(d.window!!.decorView)!!.setText("Tank")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Tank", w.findViewById<TextView>(R.id.nomeassegnato_textview).text.toString())
    }

    @Test
    fun senseHatSensorsAndNotFound() {
        // The first screen opens before /hw/sense-hat exists and shows the not-found dialog. The
        // second opens after the folder and readings are written.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("permessi_pacchetti_zalnelor", true).commit()
        open(ActivityZalneLorSensor::class.java)
        assertNotNull(dialogWith("Sense HAT not found"))
        pi.file("/hw/sense-hat").mkdirs()
        pi.file("/hw/sense-hat/sensors").writeText("temperature=25.1 pressure=1012.3 humidity=40.2 pitch=1.0 roll=2.0 yaw=3.0\n")
        val b = open(ActivityZalneLorSensor::class.java)
        // The wait is on yaw, and the other gauges are checked once it arrives.
        assertTrue(waitFor(40000) { gauge(b, R.id.gauge_yaw) == 3f })
        assertEquals(25.1f, gauge(b, R.id.gauge_temperatura), 0.01f)
        assertEquals(1012.3f, gauge(b, R.id.gauge_pressione), 0.01f)
        assertEquals(40.2f, gauge(b, R.id.gauge_umidita), 0.01f)
        assertEquals(1f, gauge(b, R.id.gauge_pitch)); assertEquals(2f, gauge(b, R.id.gauge_roll))
        // The dialog count is taken before the script is deleted, so only a dialog that appears
        // afterwards ends the wait.
        val shown = ShadowDialog.getShownDialogs().size
        pi.file("/RaspController/zalnelor_sensor_v2.py").delete()
        assertTrue(waitFor(20000) { ShadowDialog.getShownDialogs().size > shown }) // the next read fails and polling stops
        shadowOf(b).clickMenuItem(R.id.riconfigura)
        assertTrue(waitFor(30000) { pi.file("/RaspController/zalnelor_sensor_v2.py").exists() })
    }

    @Test
    fun senseHatPanelFillAndText() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("permessi_pacchetti_zalnelor", true).commit()
        pi.file("/hw/sense-hat").mkdirs()
        val p = open(ActivityZalneLorPanel::class.java)
        // Sending starts only once the text button is enabled and the wait view is no longer
        // visible.
        assertTrue(waitFor(30000) { p.findViewById<View>(R.id.inviaTestoButton).isEnabled && p.findViewById<View>(R.id.wait_view).visibility != View.VISIBLE })
        // The apostrophe in the message must reach the messages file unchanged. rotationSpinner
        // position 2 is expected to be written first, as rotation=180.
        p.findViewById<EditText>(R.id.messaggioEditText).setText("it's ok")
        p.findViewById<Spinner>(R.id.rotationSpinner).setSelection(2)
        p.findViewById<View>(R.id.inviaTestoButton).performClick()
        assertTrue(waitFor(20000) { written("/hw/sense-hat/messages").contains("text=it's ok") })
        assertTrue(written("/hw/sense-hat/messages").startsWith("rotation=180 "))
        // radioOn followed by the colour button is expected to write 255,255,255 at the start of
        // the leds file.
        p.findViewById<View>(R.id.radioOn).performClick()
        p.findViewById<View>(R.id.inviaColorePannelloButton).performClick()
        assertTrue(waitFor(20000) { written("/hw/sense-hat/leds").startsWith("255,255,255 ") })
    }
}
