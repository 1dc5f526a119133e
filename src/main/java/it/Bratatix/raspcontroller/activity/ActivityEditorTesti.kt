/*
 * Opens a device's remote file in a text editor view. onCreate starts a DownloadFileTask over the
 * device's SSHManager and shows the wait view. onDownloaded then either records the original and
 * local copies and enables the menu, or reports the failure. The menu switches the view from
 * read-only to editing, saves the editor text through UploadFileTask, toggles a search bar, and
 * shows file properties or a text size dialog. Shared fields link these steps: a non-null file
 * gates the menu, and modified puts an asterisk in the title and makes closing ask first.
 * searchResults caches match offsets until the query changes.
 */
package it.Bratatix.raspcontroller.activity

import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Selection
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.filecopy.StatusCallback
import app.purchase.MessageBase
import app.contextmenu.Device
import dialogs.DialogUtils
import app.dispatch.UiRunnable
import filemanager.FileAttributes
import info.FilePropertiesDialog
import it.Bratatix.raspcontroller.ssh.SSHManager
import it.Bratatix.raspcontroller.views.TextEditorView
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R
import app.listeners.DeviceDialogClickListener
import app.listeners.EditorDialogClickListener
import app.listeners.SpSeekListener
import app.listeners.ViewTouchListener
import properties.PropertiesTask
import app.terminal.ToastUtils
import app.ssh.transfer.DownloadFileTask
import app.ssh.transfer.UploadFileTask
import app.ui.ActionClickListener
import app.ui.ToastFactory
import java.io.File
import java.io.IOException

class ActivityEditorTesti : BaseActivity(), View.OnClickListener,
    DownloadFileTask.Callback, UploadFileTask.Listener {

    /**
     * Set true by the edit item and never cleared in this class; it decides whether the edit or
     * the save item is visible.
     */
    var editing = false
    /**
     * Set on the first text change after a successful load and cleared after a successful upload;
     * while true, closing asks before leaving.
     */
    var modified = false
    /**
     * When true, a successful upload also finishes the activity.
     */
    var finishOnSave = false

    /**
     * Start offsets of every match of the query in the editor text. They are computed on the first
     * forward or back click and reset to null when the query text changes or the search bar is
     * hidden.
     */
    var searchResults: List<Int>? = null
    /**
     * Position in searchResults of the selected match. -1 means none is selected yet, so the first
     * forward step lands on index 0 and the first backward step wraps to the last.
     */
    var searchIndex = -1

    lateinit var dispositivo: Device
    var file: File? = null
    var cacheFile: File? = null
    /**
     * Kept so the menu can be suppressed while the download runs and so onDestroy can cancel it.
     */
    var loadTask: DownloadFileTask? = null

    var propertiesTask: PropertiesTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_editor_testi)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The keyboard starts hidden because the editor stays read-only until the edit item is
        // chosen.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        dispositivo = intent.getSerializableExtra(EXTRA_DEVICE) as Device
        // Without a path nothing is downloaded, the wait view is never shown and file stays null,
        // so the menu gets no items.
        val filePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: return

        // The size is stored in sp under the same key the text size dialog reads, defaulting to
        // 12.
        val textSize = getDefaultPreferences().getInt("text_editor_text_size", 12)
        findViewById<TextEditorView>(R.id.text_editor_view).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                textSize.toFloat())

        findViewById<EditText>(R.id.editText_ricerca)
                .background
                .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP))

        // Any edit to the query drops the cached offsets, so the next forward or back click
        // searches the text again.
        findViewById<EditText>(R.id.editText_ricerca).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchResults = null
                searchIndex = -1
            }
            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<LinearLayout>(R.id.layout_ricerca_indietro).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_ricerca_avanti).setOnClickListener(this)

        val f = File(filePath)
        setActivityTitle(f.name)
        val sshManager = SSHManager.getInstance(dispositivo)
        // The activity is both the context and the callback that later receives onDownloaded; the
        // task is also handed the editor view.
        val task = DownloadFileTask(this, f, sshManager, findViewById(R.id.text_editor_view), this)
        task.execute()
        loadTask = task
        // setWaitVisible also invalidates the menu, and onCreateOptionsMenu returns false while
        // loadTask is RUNNING, so no items show during the download.
        setWaitVisible(true)
    }

    /**
     * Called when the download ends. On success fileOriginale is the remote path and cacheFile the
     * local copy that saveFile later passes to UploadFileTask.
     */
    override fun onDownloaded(fileOriginale: File, cacheFile: File?, success: Boolean) {
        setWaitVisible(false)

        if (success) {
            this.file = fileOriginale
            this.cacheFile = cacheFile
            findViewById<ScrollView>(R.id.scrollview).post(UiRunnable(findViewById<ScrollView>(R.id.scrollview)))
            invalidateOptionsMenu()

            // Registered only after a successful load. The first change afterwards sets modified
            // and prefixes the title with an asterisk, so notes.txt becomes *notes.txt.
            findViewById<TextEditorView>(R.id.text_editor_view).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (!modified) {
                        modified = true
                        setActivityTitle("*${fileOriginale.name}")
                    }
                }
                override fun afterTextChanged(s: Editable) {}
            })

        } else {
            try {
                // A finishing activity cannot show a dialog, so the error falls back to a styled
                // toast.
                if (!isFinishing) {
                    showMessageDialog(R.string.attenzione, R.string.impossibile_leggere_file)
                } else {
                    val toast = ToastFactory.makeText(this, getString(R.string.impossibile_leggere_file), Toast.LENGTH_LONG)
                    ToastUtils.getStyledToast(toast)
                    toast.show()
                }
                // Clearing both files makes onCreateOptionsMenu inflate nothing and saveFile
                // return early.
                this.file = null

                this.cacheFile = null
                invalidateOptionsMenu()
            } catch (e: Exception) {}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false hides the whole menu while the download is still running.
        if (loadTask?.status == AsyncTask.Status.RUNNING)
            return false
        if (file != null) {
            menuInflater.inflate(R.menu.editor_testi, menu)

            // Edit and save are never visible together: edit shows before editing starts, save
            // afterwards.
            menu.findItem(R.id.modifica).isVisible = !editing
            menu.findItem(R.id.salva).isVisible = editing
            // The search item's checked state is rebuilt from the search bar's visibility each
            // time the menu is recreated.
            menu.findItem(R.id.ricerca).isChecked =
                    findViewById<LinearLayout>(R.id.layout_ricerca).visibility == View.VISIBLE
        }
        return true
    }

    override fun onDestroy() {
        loadTask?.let {
            // The callback is cleared before cancelling, which detaches this activity from the
            // task.
            it.callback = null
            it.cancel(true)
            loadTask = null
        }

        // The local copy is deleted only when it lives inside the cache directory
        cacheFile?.let { file ->
            val isInCache = try {
                // Canonical paths resolve links and ".." segments before the prefix check. If
                // resolution fails, the file is kept.
                file.canonicalPath.startsWith(cacheDir.canonicalPath)
            } catch (e: IOException) {
                false
            }
            if (isInCache)
                file.delete()
        }

        // propertiesTask is set only once the properties item has been used.
        propertiesTask?.cancelTasks()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.modifica -> {
                // invalidateOptionsMenu makes the menu rebuild and swap the edit item for save.
                editing = true
                invalidateOptionsMenu()

                findViewById<TextEditorView>(R.id.text_editor_view).let { tv ->
                    tv.isClickable = true
                    tv.isCursorVisible = true
                    tv.requestFocus()
                    // A multi-line text input type is what lets the view accept typing.
                    tv.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    mostraTastiera(findViewById(R.id.text_editor_view))
                    findViewById<TextEditorView>(R.id.text_editor_view).setOnClickListener(ActionClickListener(this))
                    findViewById<ScrollView>(R.id.scrollview).setOnTouchListener(ViewTouchListener(this))
                    findViewById<TextEditorView>(R.id.text_editor_view).setSelection(0)
                }
            }
            android.R.id.home -> confirmClose()
            R.id.salva -> saveFile()
            R.id.ricerca -> {
                // The checked flag is toggled here by hand, since Android does not toggle
                // checkable menu items itself.
                item.isChecked = !item.isChecked
                if (item.isChecked) {
                    findViewById<LinearLayout>(R.id.layout_ricerca).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.editText_ricerca).requestFocus()
                } else {
                    findViewById<LinearLayout>(R.id.layout_ricerca).visibility = View.GONE
                    // Hiding the bar discards the query, its cached offsets and the current
                    // selection.
                    searchResults = null
                    searchIndex = -1
                    findViewById<EditText>(R.id.editText_ricerca).setText("")
                    findViewById<TextEditorView>(R.id.text_editor_view).setSelection(0)
                }
            }
            R.id.proprieta -> {
                // Without a loaded file there is nothing to query; returning true still marks the
                // item as handled.
                val absolutePath = file?.absolutePath ?: return true
                setWaitVisible(true)
                propertiesTask = PropertiesTask(this, dispositivo)
                // Progress messages go to the wait view. The final status either opens the
                // properties dialog or, when no attributes come back, shows the error.
                propertiesTask?.getProperties(absolutePath, object : StatusCallback {
                            override fun onProgress(message: String?) {
                                findViewById<WaitView>(R.id.wait_view).message = message
                            }
                            override fun deliverStatus(attributes: FileAttributes?, status: MessageBase?) {
                                setWaitVisible(false)
                                if (attributes == null)
                                    showError(status)
                                else
                                    FilePropertiesDialog(this@ActivityEditorTesti, 1).showProperties(attributes)
                            }
                        })
            }
            R.id.textsize -> {
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle(R.string.dimensione_testo)

                val view = LayoutInflater.from(this).inflate(R.layout.dialog_text_size, null)
                val textView = view.findViewById<TextView>(R.id.textview)
                val seekBar = view.findViewById<SeekBar>(R.id.seekBar)

                // The seek bar runs 0..20 and its progress is the size minus 5, so 12 sp gives
                // progress 7.
                val minSize = 5
                val maxSize = 25
                val currentTextSize = getDefaultPreferences().getInt("text_editor_text_size", 12)

                textView.text = "$currentTextSize sp"
                seekBar.max = maxSize - minSize
                // A stored size outside 5..25 leaves the bar at its default position, while the
                // label still shows the stored value.
                if (currentTextSize - minSize in 0..(maxSize - minSize))
                    seekBar.progress = currentTextSize - minSize
                seekBar.setOnSeekBarChangeListener(SpSeekListener(minSize, textView))

                dialog.setView(view)
                dialog.setPositiveButton(android.R.string.ok,
                        DeviceDialogClickListener(seekBar, minSize, this))

                DialogUtils.showWithNegativeButton(dialog, android.R.string.cancel, null)
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * With unsaved changes, a dialog hands its save button to EditorDialogClickListener with 0 and
     * the other button with 1. Otherwise the activity finishes at once.
     */
    fun confirmClose() {
        if (modified) {
            val dialog = AlertDialog.Builder(this)
            dialog.setMessage(R.string.chiudere_senza_salvare)
            dialog.setPositiveButton(R.string.salva, EditorDialogClickListener(this, 0))
            dialog.setNegativeButton(R.string.non_salvare, EditorDialogClickListener(this, 1))
            dialog.create().show()
        } else {
            finish()
        }
    }

    /**
     * Back goes through the same confirmation as the up button.
     */
    override fun onBackPressed() = confirmClose()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_ricerca_avanti -> {
                hideKeyboard()
                val text = findViewById<TextEditorView>(R.id.text_editor_view).text.toString()

                // Offsets come from the editor text at the first click after a query change; edits
                // to the text itself do not reset them.
                if (searchResults == null) {
                    val parola = findViewById<EditText>(R.id.editText_ricerca).text.toString()
                    searchResults = findOccurrences(text, parola)
                }

                if (!searchResults.isNullOrEmpty()) {
                    // Steps to the next match, wrapping from last to first; with 3 matches the
                    // index goes 0, 1, 2, 0.
                    searchIndex++
                    if (searchIndex >= searchResults!!.size)
                        searchIndex = 0
                    val indice = searchResults!![searchIndex]

                    // The selection spans the query's length from the match start, so a match at
                    // 10 for "abc" selects 10..13.
                    val endIndice = indice + (findViewById<EditText>(R.id.editText_ricerca).text.toString().length)
                    findViewById<TextEditorView>(R.id.text_editor_view).requestFocus()
                    try {
                        // An offset past the current end of the text throws
                        // IndexOutOfBoundsException, which is ignored here.
                        Selection.setSelection(findViewById<TextEditorView>(R.id.text_editor_view).text, indice, endIndice)
                    } catch (e: IndexOutOfBoundsException) {}
                } else {
                    val toast = ToastFactory.makeText(this, getString(R.string.occorrenza_non_trovata), Toast.LENGTH_LONG)
                    ToastUtils.getStyledToast(toast)
                    toast.show()
                }
            }

            // Works like forward search but steps backward and does not hide the keyboard; from -1
            // the first click selects the last match.
            R.id.layout_ricerca_indietro -> {
                if (searchResults == null) {
                    val text = findViewById<TextEditorView>(R.id.text_editor_view).text.toString()
                    val parola = findViewById<EditText>(R.id.editText_ricerca).text.toString()
                    searchResults = findOccurrences(text, parola)
                }

                if (!searchResults.isNullOrEmpty()) {
                    // With 3 matches, stepping back from -1 gives 2, 1, 0, then wraps to 2.
                    searchIndex--
                    if (searchIndex < 0)
                        searchIndex = searchResults!!.size - 1
                    val indice = searchResults!![searchIndex]

                    val endIndice = indice + (findViewById<EditText>(R.id.editText_ricerca).text.toString().length)
                    findViewById<TextEditorView>(R.id.text_editor_view).requestFocus()
                    try {
                        Selection.setSelection(findViewById<TextEditorView>(R.id.text_editor_view).text, indice, endIndice)
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    }
                } else {
                    val toast = ToastFactory.makeText(this, getString(R.string.occorrenza_non_trovata), Toast.LENGTH_LONG)
                    ToastUtils.getStyledToast(toast)
                    toast.show()
                }
            }
        }
    }

    /**
     * Returns every start offset of parola, including overlapping ones, because each search
     * resumes one character after the last match. For example, "aa" in "aaaa" gives 0, 1, 2. An
     * empty word or empty text gives an empty list.
     */
    fun findOccurrences(text: String, parola: String): List<Int> {
        val occurrences = ArrayList<Int>()
        if (parola.isEmpty() || text.isEmpty())
            return occurrences

        var index = -1
        while (true) {
            index = text.indexOf(parola, index + 1)
            if (index != -1) {
                occurrences.add(index)
            } else
                break
        }
        return occurrences
    }

    override fun showMessage(message: String?) {
        // Messages sent through this override appear on the wait view.
        findViewById<WaitView>(R.id.wait_view).message = message
    }

    fun saveFile() {
        // Does nothing until a download has succeeded, since both files are set only then. The
        // upload gets the local copy, the remote target and the current editor text.
        val cacheFile = this.cacheFile ?: return
        val remoteFile = this.file ?: return
        val newText = findViewById<TextEditorView>(R.id.text_editor_view).text.toString()

        val sshManager = SSHManager.getInstance(dispositivo)
        UploadFileTask(this, cacheFile, remoteFile, newText, sshManager, this).execute()
    }

    override fun onUploaded(success: Boolean) {
        // On failure, modified stays true and the title keeps its asterisk.
        if (!success)
            return

        this.modified = false
        setActivityTitle(file?.name)
        if (finishOnSave)
            finish()
    }

    /**
     * Every change of wait state rebuilds the menu, so onCreateOptionsMenu re-checks the loading
     * task and the file.
     */
    fun setWaitVisible(visible: Boolean) {
        findViewById<WaitView>(R.id.wait_view).visibility = if (visible) View.VISIBLE else View.GONE
        invalidateOptionsMenu()
    }

    companion object {
        private const val EXTRA_DEVICE = "dispositivo"
        private const val EXTRA_FILE_PATH = "file_path"
    }
}
