package ssh

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contextmenu.Device
import app.filecopy.TransferSession
import app.files.GridFileAdapter
import app.sftp.HostKeyStore
import app.sftp.SshHostKey
import it.Bratatix.raspcontroller.activity.ActivityEditorTesti
import it.Bratatix.raspcontroller.activity.ActivityFileManager
import it.Bratatix.raspcontroller.activity.FragmentFiles
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceDownload
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceRemote
import it.Bratatix.raspcontroller.ssh.filemanager.async.CopyServiceUpload
import it.ettoregallina.raspcontroller.huawei.R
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
import org.robolectric.shadows.ShadowToast
import pi.PiStandIn
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions
import java.util.concurrent.CountDownLatch
import testing.idle
import testing.waitFor
import testing.findEdit

/** The file manager and the text editor against the Pi stand-in's files. */
@RunWith(RobolectricTestRunner::class)
class FilesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val pi = PiStandIn("raspberrypw")
    private val dev = Device("Pi", "127.0.0.1", pi.port, 10, "pi", "raspberrypw")

    @After
    fun stop() {
        TransferSession.isRunning = false // a service's onDestroy, which Robolectric doesn't call
        pi.stop()
    }

    private fun home(name: String, text: String) = pi.file("/home/pi/$name").apply { parentFile!!.mkdirs(); writeText(text) }

    private fun open(): FragmentFiles {
        HostKeyStore(app).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
        val intent = Intent(app, ActivityFileManager::class.java).putExtra("dispositivo", dev)
        val screen = Robolectric.buildActivity(ActivityFileManager::class.java, intent).setup().get()
        val files = screen.supportFragmentManager.fragments.single() as FragmentFiles
        waitFor { names(files).isNotEmpty() }
        return files
    }

    private fun names(files: FragmentFiles) = files.filesAdapter!!.items.map { it.name }

    /** The row of [name], laid out so it can be clicked. */
    private fun row(files: FragmentFiles, name: String): View {
        val list = files.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        list.measure(0, 0); list.layout(0, 0, 1000, 10000)
        return list.findViewHolderForAdapterPosition(names(files).indexOf(name))!!.itemView
    }

    /** Types [text] into the latest dialog and presses OK. */
    private fun answer(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun menu(files: FragmentFiles, id: Int) = shadowOf(files.requireActivity()).clickMenuItem(id)

    private val conflict = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<View>(R.id.checkbox_tutti) != null } }

    /** Answers the picker that [files] started (checking its action) with [result]. */
    private fun pick(files: FragmentFiles, action: String, result: Intent) {
        val started = shadowOf(files.requireActivity()).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        shadowOf(files.requireActivity()).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    /** Runs the copy service that the app asked for, as the system would. */
    private fun <T : TransferSession> runService(service: Class<T>) =
        Robolectric.buildService(service, generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == service.name })
            .create().startCommand(0, 1)

    @Test
    fun browsesHomeFoldersHiddenFilesSearchAndBack() {
        home("b.txt", "b"); home("a.txt", "a".repeat(100)); home(".hidden", ""); home("dir/inner.txt", "")
        val files = open()
        assertEquals("/home/pi", files.currentPath)
        assertEquals(listOf("dir", "a.txt", "b.txt"), names(files))
        row(files, "dir").performClick()
        waitFor { names(files) == listOf("inner.txt") }
        assertEquals("/home/pi/dir", files.currentPath)
        val crumbs = files.pathBarHelper!!.pathLayout
        (0 until crumbs.childCount).map { crumbs.getChildAt(it).findViewById<TextView>(R.id.textview_nome_cartella) }
            .single { it.text == "pi" }.performClick()
        waitFor { files.currentPath == "/home/pi" && "a.txt" in names(files) }
        row(files, "dir").performClick()
        waitFor { names(files) == listOf("inner.txt") }
        files.requireActivity().onBackPressedDispatcher.onBackPressed()
        waitFor { "a.txt" in names(files) }
        assertEquals("/home/pi", files.currentPath)
        menu(files, R.id.ordina)
        val sort = ShadowDialog.getLatestDialog() as AlertDialog
        sort.findViewById<RadioButton>(R.id.radio_dimensione)!!.isChecked = true
        sort.findViewById<RadioButton>(R.id.radio_decrescente)!!.isChecked = true
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { names(files).filter { it.endsWith(".txt") } == listOf("a.txt", "b.txt") }
        menu(files, R.id.visualizzazione)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_griglia).performClick()
        waitFor { names(files).size == 3 }
        assertTrue(files.filesAdapter is GridFileAdapter)
        assertEquals(3, names(files).size)
        menu(files, R.id.mostra_files_nascosti)
        waitFor { ".hidden" in names(files) }
        assertTrue(".hidden" in names(files))
        val search = files.searchViewHelper!!.searchView
        search.isIconified = false
        search.setQuery("b.t", false)
        assertEquals(listOf("b.txt"), names(files))
    }

    @Test
    fun createsRenamesAndDeletesAndRefusesAnExistingName() {
        home("old.txt", "x")
        val files = open()
        files.requireView().findViewById<View>(R.id.fab_crea_cartella).performClick()
        answer("new dir")
        waitFor { "new dir" in names(files) }
        assertTrue(pi.file("/home/pi/new dir").isDirectory)
        files.requireView().findViewById<View>(R.id.fab_crea_file).performClick()
        answer("empty.txt")
        waitFor { "empty.txt" in names(files) }
        assertEquals(0L, pi.file("/home/pi/empty.txt").length())
        val before = ShadowDialog.getLatestDialog()
        files.requireView().findViewById<View>(R.id.fab_crea_file).performClick()
        val create = ShadowDialog.getLatestDialog()
        answer("")
        waitFor { ShadowDialog.getLatestDialog().let { it != before && it != create && it.isShowing } }
        assertTrue(ShadowDialog.getLatestDialog().let { it != create && it.isShowing })

        row(files, "old.txt").performLongClick()
        menu(files, R.id.rinomina)
        answer("renamed.txt")
        waitFor { "renamed.txt" in names(files) }
        assertEquals("x", pi.file("/home/pi/renamed.txt").readText())

        home("new dir/deep/f", "f")
        row(files, "new dir").performLongClick()
        row(files, "renamed.txt").performLongClick()
        menu(files, R.id.elimina)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { "renamed.txt" !in names(files) }
        assertEquals(listOf("empty.txt"), names(files))
        assertFalse(pi.file("/home/pi/new dir").exists())
    }

    @Test
    fun copiesInsideThePiThroughTheServiceWithTheConflictDialog() {
        home("a.txt", "new"); home("b.txt", "b"); home("sub/a.txt", "old")
        val files = open()
        row(files, "a.txt").performLongClick(); row(files, "b.txt").performLongClick()
        menu(files, R.id.copia)
        row(files, "sub").performClick()
        waitFor { names(files) == listOf("a.txt") }
        files.requireView().findViewById<View>(R.id.fab_incolla).performClick()
        waitFor { conflict() != null }
        conflict()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick() // keep both
        idle()
        runService(CopyServiceRemote::class.java)
        waitFor { names(files).size == 3 }
        assertEquals("old", pi.file("/home/pi/sub/a.txt").readText())
        assertEquals("b", pi.file("/home/pi/sub/b.txt").readText())
        assertEquals(listOf("b", "new", "old"), pi.file("/home/pi/sub").listFiles()!!.map { it.readText() }.sorted())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2"))
    }

    @Test
    fun moveOverwritesOneConflictAndSkipsTheRestWithApplyToAll() {
        for (n in listOf("a", "b", "c")) { home("$n.txt", "new"); home("sub/$n.txt", "old") }
        val files = open()
        for (n in listOf("a", "b", "c")) row(files, "$n.txt").performLongClick()
        menu(files, R.id.taglia)
        row(files, "sub").performClick()
        waitFor { names(files).size == 3 }
        files.requireView().findViewById<View>(R.id.fab_incolla).performClick()
        waitFor { conflict() != null }
        val first = conflict()!!
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick() // overwrite
        idle()
        waitFor { conflict().let { it != null && it != first } }
        conflict()!!.findViewById<CheckBox>(R.id.checkbox_tutti)!!.isChecked = true
        conflict()!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick() // skip, for all
        idle()
        runService(CopyServiceRemote::class.java)
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("1") == true }
        assertEquals(listOf("new", "old", "old"), listOf("a", "b", "c").map { pi.file("/home/pi/sub/$it.txt").readText() })
        assertEquals(listOf(false, true, true), listOf("a", "b", "c").map { pi.file("/home/pi/$it.txt").exists() })
    }

    @Test
    fun uploadsAPickedPhoneFileKeepingBothOnAConflict() {
        val phone = PhoneFolder.install()
        File(phone, "a.txt").writeText("phone")
        home("a.txt", "pi")
        val files = open()
        files.requireView().findViewById<View>(R.id.fab_upload_files).performClick()
        pick(files, Intent.ACTION_OPEN_DOCUMENT, Intent().setData(PhoneFolder.document("a.txt")))
        waitFor { conflict() != null }
        conflict()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick() // keep both
        idle()
        runService(CopyServiceUpload::class.java)
        waitFor { names(files).size == 2 }
        assertEquals("pi", pi.file("/home/pi/a.txt").readText())
        assertEquals(listOf("phone", "pi"), pi.file("/home/pi").listFiles()!!.map { it.readText() }.sorted())
    }

    @Test
    fun downloadsIntoAPickedPhoneFolderOverwritingAConflict() {
        val phone = PhoneFolder.install()
        File(phone, "a.txt").writeText("old")
        home("a.txt", "from pi"); home("d/b.txt", "b")
        val files = open()
        row(files, "a.txt").performLongClick(); row(files, "d").performLongClick()
        menu(files, R.id.download)
        pick(files, Intent.ACTION_OPEN_DOCUMENT_TREE, Intent().setData(PhoneFolder.tree()))
        waitFor { conflict() != null }
        conflict()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick() // overwrite
        idle()
        runService(CopyServiceDownload::class.java)
        waitFor { File(phone, "d/b.txt").exists() && ShadowToast.getTextOfLatestToast()?.contains("2") == true }
        assertEquals("from pi", File(phone, "a.txt").readText())
        assertEquals("b", File(phone, "d/b.txt").readText())
        assertEquals(listOf("a.txt", "d"), phone.list()!!.sorted())
    }

    @Test
    fun folderUploadShowsProgressAndStopsOnCancel() {
        val phone = PhoneFolder.install()
        File(phone, "one.txt").writeText("1"); File(phone, "two.txt").writeText("2")
        PhoneFolder.gate = CountDownLatch(1)
        val files = open()
        files.requireView().findViewById<View>(R.id.fab_upload_folder).performClick()
        pick(files, Intent.ACTION_OPEN_DOCUMENT_TREE, Intent().setData(PhoneFolder.tree()))
        waitFor { shadowOf(app).peekNextStartedService() != null }
        val service = runService(CopyServiceUpload::class.java)
        val progress = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.textview_nome_file) }
        waitFor { progress()?.text == "one.txt" }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.totale) + "  1/2", dialog.findViewById<TextView>(R.id.textview_totale)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(app.getString(R.string.annullamento_in_corso), progress()!!.text)
        service.withIntent(shadowOf(app).nextStartedService.also { assertEquals("action_stop_service", it.action) }).startCommand(0, 2)
        PhoneFolder.gate!!.countDown()
        waitFor { !dialog.isShowing }
        assertEquals(app.getString(R.string.operazione_annulata), ShadowToast.getTextOfLatestToast())
        assertFalse(pi.file("/home/pi/two.txt").exists())
    }

    @Test
    fun folderUploadCopiesASubfolderAmongSeveralEntries() {
        val phone = PhoneFolder.install()
        File(phone, "one.txt").writeText("1"); File(phone, "sub").mkdir(); File(phone, "sub/two.txt").writeText("2")
        home("x.txt", "x")
        val files = open()
        files.requireView().findViewById<View>(R.id.fab_upload_folder).performClick()
        pick(files, Intent.ACTION_OPEN_DOCUMENT_TREE, Intent().setData(PhoneFolder.tree()))
        waitFor { shadowOf(app).peekNextStartedService() != null }
        runService(CopyServiceUpload::class.java)
        waitFor { "sub" in names(files) }
        assertEquals("2", pi.file("/home/pi/sub/two.txt").readText())
        assertEquals(listOf("one.txt", "sub", "x.txt"), pi.file("/home/pi").list()!!.sorted())
    }

    @Test
    fun propertiesShowPermissionsSizeAndDate() {
        val f = home("p.txt", "12345")
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rwxr-x---"))
        f.setLastModified(1_600_000_000_000L)
        val files = open()
        row(files, "p.txt").performLongClick()
        menu(files, R.id.proprieta)
        val shown = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.permessiTextView) }
        waitFor { shown() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("p.txt", dialog.findViewById<TextView>(R.id.nomeTextView).text)
        assertEquals("/home/pi", dialog.findViewById<TextView>(R.id.pathTextView).text)
        assertEquals("rwxr-x---", shown()!!.text)
        assertTrue(dialog.findViewById<TextView>(R.id.ultimaModificaTextView).text.contains("2020"))
    }

    @Test
    fun editorOpensEditsFindsAndSavesKeepingTheMode() {
        val f = home("t.txt", "one two one\n")
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-r-----"))
        home("big.txt", "x".repeat(300_001))
        HostKeyStore(app).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
        val intent = Intent(app, ActivityEditorTesti::class.java).putExtra("dispositivo", dev)
        val editor = Robolectric.buildActivity(ActivityEditorTesti::class.java, Intent(intent).putExtra("file_path", "/home/pi/t.txt")).setup().get()
        val text = editor.findViewById<TextView>(R.id.text_editor_view)
        waitFor { editor.findViewById<View>(R.id.wait_view).visibility == View.GONE }
        assertEquals("one two one\n", text.text.toString())

        shadowOf(editor).clickMenuItem(R.id.modifica)
        shadowOf(editor).clickMenuItem(R.id.ricerca)
        editor.findViewById<EditText>(R.id.editText_ricerca).setText("one")
        editor.findViewById<View>(R.id.layout_ricerca_avanti).performClick()
        editor.findViewById<View>(R.id.layout_ricerca_avanti).performClick()
        assertEquals(8, text.selectionStart)
        editor.findViewById<View>(R.id.layout_ricerca_indietro).performClick()
        assertEquals(0, text.selectionStart)

        shadowOf(editor).clickMenuItem(R.id.textsize)
        val size = ShadowDialog.getLatestDialog() as AlertDialog
        size.findViewById<SeekBar>(R.id.seekBar)!!.progress = 15
        size.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(20f * app.resources.displayMetrics.scaledDensity, text.textSize, 0.1f)

        text.setText("three\n")
        editor.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        waitFor { editor.isFinishing }
        assertTrue(editor.isFinishing)
        assertEquals("three\n", f.readText())
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())))

        val big = Robolectric.buildActivity(ActivityEditorTesti::class.java, Intent(intent).putExtra("file_path", "/home/pi/big.txt")).setup().get()
        val refused = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)
            ?.text?.toString() == app.getString(R.string.impossibile_leggere_file) }
        waitFor(check = refused)
        assertTrue(refused())
        assertEquals("", big.findViewById<TextView>(R.id.text_editor_view).text.toString())
    }

    @Test
    fun editorShowsCharactersThatCrossTheReadChunks() {
        val text = "a" + "\u00e8".repeat(5000)
        home("u.txt", text)
        HostKeyStore(app).saveHostKeys(listOf(SshHostKey("127.0.0.1", pi.port, "", pi.fingerprint())))
        val intent = Intent(app, ActivityEditorTesti::class.java).putExtra("dispositivo", dev).putExtra("file_path", "/home/pi/u.txt")
        val editor = Robolectric.buildActivity(ActivityEditorTesti::class.java, intent).setup().get()
        waitFor { editor.findViewById<View>(R.id.wait_view).visibility == View.GONE }
        assertEquals(text, editor.findViewById<TextView>(R.id.text_editor_view).text.toString())
    }
}
