package core

import android.app.Activity
import android.content.Intent
import android.net.DhcpInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contextmenu.Device
import app.contextmenu.DeviceManager
import app.contextmenu.SwipeDragCallback
import app.sftp.AsyncCommandTask
import app.sftp.HostKeyStore
import app.sftp.SshHostKey
import app.util.ClickAction
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.Bratatix.raspcontroller.activity.ActivityCercaIp
import it.Bratatix.raspcontroller.activity.ActivityDispositivo
import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni
import it.Bratatix.raspcontroller.activity.ActivityMain
import it.ettoregallina.raspcontroller.huawei.R
import net.schmizz.sshj.common.Buffer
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
import pi.PiStandIn
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import testing.idle
import testing.waitFor

/** Device jobs: edit, reorder, key login, test connection, IP search, reboot. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /** The showing dialog whose message holds [text], if any (an earlier test's late result may show another). */
    private fun dialogWith(text: String) = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf {
        it.isShowing && text in (it.findViewById<TextView>(android.R.id.message)?.text ?: "").toString() }
    private fun text(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    @Test
    fun mainEditsADevice() {
        DeviceManager(app).saveDevice(Device("Pi", "127.0.0.1", 22, 5, "root", "pw"))
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        main.onItemMoved(R.id.modifica, 0)
        val edit = shadowOf(main).nextStartedActivityForResult
        val form = Robolectric.buildActivity(ActivityDispositivo::class.java, edit.intent).setup().get()
        assertEquals("Pi", form.findViewById<EditText>(R.id.nomeDispositivoEditText).text.toString())
        text(form, R.id.nomeDispositivoEditText, "Pi 4")
        text(form, R.id.portaEditText, "2200")
        form.findViewById<FloatingActionButton>(R.id.bottombar_fab).performClick()
        assertTrue(form.isFinishing)
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).resultIntent)
        assertEquals("Pi 4", main.deviceAdapter.devices[0].name)
        assertNull(DeviceManager(app).findDevice("Pi"))
        assertEquals(2200, DeviceManager(app).findDevice("Pi 4")!!.port)
    }

    @Test
    fun mainReorderIsSavedWhenTheScreenStops() {
        for (n in listOf("A", "B", "C")) DeviceManager(app).saveDevice(Device(n, "127.0.0.1", 22, 5, "root", "pw"))
        val controller = Robolectric.buildActivity(ActivityMain::class.java).setup()
        val main = controller.get()
        val first = main.deviceAdapter.devices.map { it.name }
        val drag = SwipeDragCallback(main.deviceAdapter)
        assertFalse(drag.isLongPressDragEnabled)
        shadowOf(main).clickMenuItem(R.id.ordina)
        assertTrue(drag.isLongPressDragEnabled)
        val list = main.findViewById<RecyclerView>(R.id.recyclerview)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        drag.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(2)!!)
        val moved = listOf(first[1], first[2], first[0])
        assertEquals(first, DeviceManager(app).getDevices().map { it.name })
        controller.pause().stop()
        assertEquals(moved, DeviceManager(app).getDevices().map { it.name })
    }

    /** An RSA key as OpenSSL writes it encrypted (PKCS#1, AES-128-CBC) and its public line. */
    private fun rsaKey(passphrase: String): Pair<String, String> {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val pkcs1 = pair.private.encoded.let { it.copyOfRange(26, it.size) }
        val iv = ByteArray(16) { (it * 7).toByte() }
        val md5 = MessageDigest.getInstance("MD5")
        val key = md5.digest(passphrase.toByteArray() + iv.copyOf(8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val body = Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(cipher.doFinal(pkcs1))
        val hex = iv.joinToString("") { "%02X".format(it) }
        val pem = "-----BEGIN RSA PRIVATE KEY-----\nProc-Type: 4,ENCRYPTED\nDEK-Info: AES-128-CBC,$hex\n\n$body\n-----END RSA PRIVATE KEY-----\n"
        val pub = "ssh-rsa " + Base64.getEncoder().encodeToString(Buffer.PlainBuffer().putPublicKey(pair.public).compactData)
        return pem to pub
    }

    private fun fillForm(form: Activity, port: Int) {
        text(form, R.id.nomeDispositivoEditText, "Pi")
        text(form, R.id.indirizzoIpEditText, "127.0.0.1")
        text(form, R.id.portaEditText, "$port")
        text(form, R.id.timeoutEditText, "10")
        text(form, R.id.usernameEditText, "pi")
    }

    @Test
    fun keyLoginChecksThePassphraseAndConnects() {
        val pi = PiStandIn("raspberrypw")
        try {
            val (pem, pub) = rsaKey("secret")
            pi.authorize("pi", pub)
            HostKeyStore(app).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
            val form = Robolectric.buildActivity(ActivityDispositivo::class.java).setup().get()
            fillForm(form, pi.port)
            form.findViewById<RadioButton>(R.id.rsaRadioButton).isChecked = true
            text(form, R.id.sudoPasswordEditText, "raspberrypw")
            val uri = Uri.parse("content://keys/id_rsa")
            for (pass in listOf("wrong", "secret")) {
                form.findViewById<View>(R.id.gestisciChiaviButton).performClick()
                val pick = shadowOf(form).nextStartedActivityForResult
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
                shadowOf(app.contentResolver).registerInputStream(uri, pem.byteInputStream())
                shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
                val ask = ShadowDialog.getLatestDialog() as AlertDialog
                ask.findViewById<EditText>(R.id.nomeEditText)!!.setText(pass)
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                if (pass == "wrong") {
                    waitFor { dialogWith(form.getString(R.string.chiave_privata_non_valida)) != null }
                    assertNull(form.keyContent)
                } else waitFor { form.keyContent != null }
            }
            assertEquals("secret", form.rsaPassphrase)
            assertEquals(pem, form.findViewById<EditText>(R.id.chiaveEditText).text.toString())
            form.findViewById<View>(R.id.testConnessioneButton).performClick()
            waitFor { dialogWith(form.getString(R.string.connessione_ok)) != null }
            assertEquals(form.getString(R.string.connessione_ok), (ShadowDialog.getLatestDialog() as AlertDialog)
                .findViewById<TextView>(android.R.id.message)!!.text.toString())
        } finally {
            pi.stop()
        }
    }

    @Test
    fun testConnectionAsksToTrustTheKeyStoresItAndSucceeds() {
        val pi = PiStandIn("raspberrypw")
        try {
            val form = Robolectric.buildActivity(ActivityDispositivo::class.java).setup().get()
            fillForm(form, pi.port)
            text(form, R.id.passwordEditText, "raspberrypw")
            form.findViewById<View>(R.id.testConnessioneButton).performClick()
            waitFor { dialogWith(pi.fingerprint()) != null }
            assertTrue(HostKeyStore(app).loadHostKeys().isEmpty())
            dialogWith(pi.fingerprint())!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(pi.port, HostKeyStore(app).loadHostKeys().single().port)
            waitFor { dialogWith(form.getString(R.string.connessione_ok)) != null }
            assertNotNull(dialogWith(form.getString(R.string.connessione_ok)))
        } finally {
            pi.stop()
        }
    }

    private fun le(a: Int, b: Int, c: Int, d: Int) = a or (b shl 8) or (c shl 16) or (d shl 24)

    @Test
    fun ipSearchListsLoopbackHostsAndReturnsTheChosenOne() {
        // Names of the hosts found are looked up only in the hosts file the test JVM is given (no DNS).
        assertNotNull("the test JVM needs -Djdk.net.hosts.file", System.getProperty("jdk.net.hosts.file"))
        val wifi = app.getSystemService(WifiManager::class.java)
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { ipAddress = le(127, 0, 0, 1); gateway = le(127, 0, 0, 9) })
        val controller = Robolectric.buildActivity(ActivityCercaIp::class.java).setup()
        val search = controller.get()
        val list = search.findViewById<RecyclerView>(R.id.recyclerview)
        try {
            waitFor { search.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
            val found = (list.adapter as app.contextmenu.FoundIpAdapter).ips.map { it.ipAddress }
            assertTrue(found.isNotEmpty() && found.all { it.startsWith("127.0.") })
            assertFalse("127.0.0.1" in found || "127.0.0.9" in found)
            list.scrollToPosition(0); list.measure(0, 0); list.layout(0, 0, 1000, 4000)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            idle()
            assertTrue(search.isFinishing)
            assertEquals(found[0], shadowOf(search).resultIntent.getStringExtra("host_address"))
        } finally {
            controller.pause().stop()
        }
    }

    @Test
    fun rebootRunsOnThePiAfterTheConfirmation() {
        val pi = PiStandIn("raspberrypw")
        try {
            HostKeyStore(app).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
            val pidev = Device("Pi", "127.0.0.1", pi.port, 10, "root", "raspberrypw")
            val intent = Intent(app, ActivityListaFunzioni::class.java).putExtra("dispositivo", pidev)
            val menu = Robolectric.buildActivity(ActivityListaFunzioni::class.java, intent).setup().get()
            ClickAction(menu, AsyncCommandTask.PowerAction.RIAVVIA).onClick(null, AlertDialog.BUTTON_POSITIVE)
            waitFor { menu.isFinishing }
            assertTrue(pi.file("/power").readText().contains("reboot now"))
        } finally {
            pi.stop()
        }
    }
}
