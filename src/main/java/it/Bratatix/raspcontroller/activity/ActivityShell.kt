/*
 * Hosts an SSH terminal whose connection lives in ShellService and whose session object is kept in
 * ShellHolder.shared, so it outlives this activity. connectShell either reattaches to a running
 * service for the same device, or stops any other one and starts a new service with a Messenger on
 * a ShellHandler; the callbacks onShellReady, onConnectionError and onStopped then move the screen
 * between waiting, error and terminal states. Preferences hold the colour scheme index and the
 * text size.
 */
package it.Bratatix.raspcontroller.activity

import ads.InterstitialManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Messenger
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.contextmenu.Device
import app.dispatch.UiRunnable
import app.listeners.SessionDownListener
import app.listeners.ShellExitDialogListener
import app.listeners.TextSizeDialogListener
import app.listeners.ViewTouchListener
import app.purchase.MessageBase
import app.session.SshSession
import app.shell.ShellHandler
import app.shell.ShellHolder
import app.shell.ShellListener
import app.terminal.ColorSchemePicker
import app.terminal.ViewToggleClickListener
import app.ui.ActionClickListener
import it.Bratatix.raspcontroller.ssh.shell.ShellService
import it.Bratatix.raspcontroller.views.ShellButtonsBar
import it.Bratatix.raspcontroller.views.WaitView
import it.ettoregallina.raspcontroller.huawei.R
import jackpal.androidterm.emulatorview.ColorScheme
import jackpal.androidterm.emulatorview.EmulatorView

/**
 * Shell SSH interattiva. La connessione è tenuta da ShellService, che comunica con la schermata
 * tramite Messenger (1 avvio, 2 errore o null se riuscita, 3 interruzione).
 */
class ActivityShell : BaseActivity(), ShellListener {
    /**
     * Set from the "dispositivo" extra; onCreate finishes without it, and connectShell compares it
     * with ShellService.currentDevice to decide whether to reattach.
     */
    lateinit var dispositivo: Device
    @JvmField
    var colorSchemeIndex = 0
    /**
     * A command from the intent, written to the session with a trailing newline once it is
     * attached, then cleared so it is sent only once.
     */
    private var comandoInCoda: String? = null
    /**
     * waitingForAd is true while an interstitial was shown before the shell starts; pausedForAd
     * records that the activity was paused meanwhile.
     */
    private var waitingForAd = false
    private var pausedForAd = false
    private lateinit var emulatorView: EmulatorView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shell)
        setActivityTitle(R.string.shell_ssh)

        // finish() alone does not stop onCreate, so the return is needed before any view is wired.
        dispositivo = intent.getSerializableExtra("dispositivo") as? Device ?: run { finish(); return }
        comandoInCoda = intent.getStringExtra("comando_in_coda")
        colorSchemeIndex = getSharedPrefs().getInt("shell_indice_colori", 0)

        emulatorView = findViewById(R.id.emulator_view)
        emulatorView.setOnTouchListener(ViewTouchListener(this))

        val bar = findViewById<ShellButtonsBar>(R.id.shell_buttons_bar)
        val showBarButton = findViewById<View>(R.id.button_mostra_barra)
        bar.emulatorView = emulatorView
        bar.hideButtonPressedListener = { ViewToggleClickListener(bar, showBarButton, 1).onClick(showBarButton) }
        showBarButton.setOnClickListener(ViewToggleClickListener(bar, showBarButton, 0))
        findViewById<View>(R.id.button_connetti).setOnClickListener(ActionClickListener(this))

        connectShell()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // dalla notifica: si riaggancia al servizio già avviato
        setIntent(intent)
        // A new intent without a device keeps the current one, while the queued command is
        // replaced, null included.
        dispositivo = intent.getSerializableExtra("dispositivo") as? Device ?: dispositivo
        comandoInCoda = intent.getStringExtra("comando_in_coda")
        connectShell()
    }

    fun getSharedPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

    /**
     * Avvia il servizio della shell, oppure si riaggancia a quello già avviato per questo dispositivo.
     */
    fun connectShell() {
        val messenger = Messenger(ShellHandler(this))
        // Same device and a running service: only the Messenger is swapped and the held session,
        // if any, is attached again, which also sends a queued command; no new connection is made.
        if (ShellService.isRunning && ShellService.currentDevice == dispositivo) {
            ContextCompat.startForegroundService(this, Intent(this, ShellService::class.java)
                    .setAction("ACTION_REATTACH_HANDLER").putExtra("messenger", messenger))
            ShellHolder.shared?.let { attachSession(it) }
            return
        }
        // Otherwise any other shell is stopped and its session dropped; clearing its listener
        // before disconnect keeps this screen from receiving that session's end.
        if (ShellService.isRunning) ShellService.requestStop(this)
        ShellHolder.shared?.apply { listener = null; disconnect() }
        ShellHolder.shared = null
        // Shows the waiting view before the service reports anything.
        onShellReady()

        // per gli utenti non Pro la shell si apre dopo l'annuncio
        pausedForAd = false
        // The && short-circuits, so with the feature enabled no ad is requested and waitingForAd
        // stays false.
        waitingForAd = !isFeatureEnabled() && InterstitialManager.getInstance(this).showAd(this)
        val intent = Intent(this, ShellService::class.java).apply {
            action = "ACTION_START_SERVICE"
            putExtra("messenger", messenger)
            putExtra("dispositivo", dispositivo)
            putExtra("wait_ad_loading", waitingForAd)
        }
        ContextCompat.startForegroundService(this, intent)
    }

    override fun onPause() {
        super.onPause()
        // An ad shown over this activity pauses it; on the first resume after onCreate pausedForAd
        // is still false, so only the return from the ad triggers the report.
        if (waitingForAd) pausedForAd = true
    }

    override fun onResume() {
        super.onResume()
        // tornati dall'annuncio: la shell può essere mostrata
        if (waitingForAd && pausedForAd) {
            // Both flags are reset so a later pause and resume do not report again.
            waitingForAd = false
            pausedForAd = false
            startService(Intent(this, ShellService::class.java).setAction("ACTION_REPORT_AD_LOADED"))
        }
    }

    override fun onShellReady() {
        setShellVisible(false)
        findViewById<WaitView>(R.id.wait_view).apply {
            visibility = View.VISIBLE
            message = getString(R.string.connessione)
        }
        // setShellVisible(false) makes the connect button visible, so it is hidden again here;
        // swapping the steps would leave it showing while connecting.
        findViewById<View>(R.id.button_connetti).visibility = View.GONE
    }

    override fun onConnectionError(error: MessageBase?) {
        findViewById<View>(R.id.wait_view).visibility = View.GONE
        // An error swaps the waiting state for the connect button and the message; null means the
        // connection succeeded.
        if (error != null) {
            findViewById<View>(R.id.button_connetti).visibility = View.VISIBLE
            showError(error)
            return
        }
        // The session is taken from ShellHolder, or created on the service's channel and stored
        // there so a later reattach finds it; with no channel nothing is attached.
        val channel = ShellService.shellChannel ?: return
        val session = ShellHolder.shared ?: SshSession(channel).also { ShellHolder.shared = it }
        attachSession(session)
    }

    override fun onStopped(stopFromActivity: Boolean) {
        // Only a stop not started from this screen, while a session is held, is reported as a
        // closed session.
        if (!stopFromActivity && ShellHolder.shared != null) SessionDownListener.handleSessionClosed(this)
    }

    /**
     * The listener, colours and size are set before the terminal is shown, and the queued command
     * is written only after the session is attached.
     */
    private fun attachSession(session: SshSession) {
        session.listener = SessionDownListener(this, 0)
        emulatorView.attachSession(session)
        applyColorScheme()
        emulatorView.setTextSize(getSharedPrefs().getInt("shell_text_size", DEFAULT_TEXT_SIZE))
        setShellVisible(true)
        emulatorView.post(UiRunnable(this))
        comandoInCoda?.let { session.write(it + "\n") }
        comandoInCoda = null
    }

    private fun applyColorScheme() {
        // colorSchemeIndex comes from preferences and must be a valid index into COLOR_SCHEMES;
        // the entry's first two colours go to ColorScheme.
        val colors = ColorSchemePicker.COLOR_SCHEMES[colorSchemeIndex]
        emulatorView.setColorScheme(ColorScheme(colors[0], colors[1]))
    }

    fun setShellVisible(visible: Boolean) {
        emulatorView.visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<View>(R.id.shell_buttons_bar).visibility = if (visible) View.VISIBLE else View.GONE
        // The show-bar button is hidden in both states, since the bar itself is shown with the
        // terminal.
        findViewById<View>(R.id.button_mostra_barra).visibility = View.GONE
        if (visible) {
            findViewById<View>(R.id.wait_view).visibility = View.GONE
            findViewById<View>(R.id.button_connetti).visibility = View.GONE
            emulatorView.requestFocus()
        } else {
            // While the terminal is hidden the connect button is offered; onShellReady hides it
            // again afterwards.
            findViewById<View>(R.id.button_connetti).visibility = View.VISIBLE
        }
    }

    fun onTerminalTouched() {
        emulatorView.post(UiRunnable(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.shell, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.schema_colori -> {
                val picker = ColorSchemePicker(this, SessionDownListener(this, 0))
                picker.dialog = AlertDialog.Builder(this)
                        .setTitle(R.string.schema_colori)
                        .setAdapter(picker.ColorSchemeAdapter(), null)
                        .create()
                picker.dialog.show()
            }
            R.id.textsize -> {
                val view = layoutInflater.inflate(R.layout.dialog_text_size, null)
                val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
                val textView = view.findViewById<TextView>(R.id.textview)
                val originalSize = getSharedPrefs().getInt("shell_text_size", DEFAULT_TEXT_SIZE)
                // The seek bar spans 0..25, mapped to sizes 5..30: a stored 14 sets progress 9,
                // and progress p is shown as p + 5.
                seekBar.max = 25
                seekBar.progress = originalSize - 5
                textView.text = originalSize.toString()
                seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(s: SeekBar, progress: Int, fromUser: Boolean) {
                        textView.text = (progress + 5).toString()
                    }
                    override fun onStartTrackingTouch(s: SeekBar) {}
                    override fun onStopTrackingTouch(s: SeekBar) {}
                })
                // OK hands the seek bar and the old size to TextSizeDialogListener; cancel leaves
                // the stored size unchanged.
                AlertDialog.Builder(this)
                        .setTitle(R.string.dimensione_testo)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, TextSizeDialogListener(seekBar, 0, originalSize, this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show()
            }
            R.id.disconnetti -> showExitDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun finish() {
        // chiudendo la schermata la fine della sessione non va più segnalata qui
        ShellHolder.shared?.listener = null
        super.finish()
    }

    override fun onDestroy() {
        // la sessione resta nel ShellHolder se la shell continua in background
        ShellHolder.shared?.listener = null
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While the service runs, back asks what to do with the shell instead of leaving at once.
        if (ShellService.isRunning) showExitDialog() else super.onBackPressed()
    }

    private fun showExitDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.chiudere_shell)
                .setPositiveButton(R.string.interrompi, ShellExitDialogListener(this, 0))
                .setNeutralButton(R.string.lascia_in_background, ShellExitDialogListener(this, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .create().show()
    }

    companion object {
        /**
         * Used when no text size is stored, both when attaching and in the size dialog.
         */
        const val DEFAULT_TEXT_SIZE = 14
    }
}
