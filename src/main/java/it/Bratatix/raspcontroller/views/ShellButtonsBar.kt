/*
 * Builds a bar of terminal keys attached to an EmulatorView. Each key press becomes a string
 * passed to the session's d method, except Ctrl and Alt, which change the emulator directly. Every
 * listener is found by id in one inflated layout, so inflateBar must run before bindListeners, and
 * invalidate() repeats both steps on a fresh copy. ctrlSelected and altSelected are the only state
 * carried across that rebuild. The owner sets emulatorView and hideButtonPressedListener after
 * construction; until emulatorView is set, every key that needs the session does nothing.
 */
package it.Bratatix.raspcontroller.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import it.ettoregallina.raspcontroller.huawei.R
import jackpal.androidterm.emulatorview.EmulatorView
import navigation.NavigationListener
import app.terminal.ViewToggleClickListener

class ShellButtonsBar
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    // Read through emulatorView on every access, so listeners bound earlier reach whichever
    // emulator is set now, and get null while none is.
    private val termSession
        get() = emulatorView?.termSession

    // Besides storing the view, the setter registers a NavigationListener built on this bar with
    // it. Assigning null only clears the field and unregisters nothing from the previous view.
    var emulatorView: EmulatorView? = null
        set(value) {
            field = value
            value?.setClearSpecialKeyStatusListener(NavigationListener((this)))
        }
    var hideButtonPressedListener: (() -> Unit)? = null

    // Remembered Ctrl and Alt selection, which inflateBar uses to restore the buttons' selected
    // look after invalidate() replaces them. Each click flips its flag, even when no session is
    // attached.
    var ctrlSelected = false
    var altSelected = false

    init {
        inflateBar()
        bindListeners()
    }

    // Rebuilds the bar instead of only redrawing it: the old views are dropped, a new copy is
    // inflated and listeners are bound again. Visibility set through setDefaultBarVisible is not
    // carried over, because the new views take the layout's own values.
    override fun invalidate() {
        removeAllViews()
        inflateBar()
        bindListeners()
        super.invalidate()
    }

    fun setDefaultBarVisible(visible: Boolean) {
        findViewById<View>(R.id.buttons_bar_default).visibility =
                if (visible) {
                    VISIBLE
                } else {
                    GONE
                }

        // Hiding the default row also hides the Fn row, so no row stays shown. Showing the default
        // row leaves the Fn row as it was.
        if (!visible) {
            findViewById<View>(R.id.buttons_bar_fn).visibility = GONE
        }
    }

    fun inflateBar() {
        // The layout is inflated without a parent, so its root gets no layout params from the XML.
        // They are set here to fill the width and wrap the height before the view is added.
        LayoutInflater.from(context)
                .inflate(R.layout.view_shell_buttons_bar, null)
                .also {
                    it.layoutParams =
                            LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT
                            )
                }
                .also { addView(it) }

        // Call this only on an empty bar, as invalidate does. Otherwise a second copy is added and
        // findViewById returns the first match.
        findViewById<Button>(R.id.buttonCtrl).isSelected = ctrlSelected
        findViewById<Button>(R.id.buttonAlt).isSelected = altSelected
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindListeners() {
        findViewById<View>(R.id.buttonTab).setOnClickListener { termSession?.d("\t") }
        findViewById<View>(R.id.buttonEsc).setOnClickListener { termSession?.d("\u001b") }
        // Arrow keys send the same string from a normal click and from StillPressButton's
        // still-press listener.
        findViewById<StillPressButton>(R.id.buttonUp).run {
            setOnClickListener { termSession?.d("\u001b[A") }
            setOnStillPressedListener { termSession?.d("\u001b[A") }
        }
        findViewById<StillPressButton>(R.id.buttonDown).run {
            setOnClickListener { termSession?.d("\u001b[B") }
            setOnStillPressedListener { termSession?.d("\u001b[B") }
        }
        findViewById<StillPressButton>(R.id.buttonLeft).run {
            setOnClickListener { termSession?.d("\u001b[D") }
            setOnStillPressedListener { termSession?.d("\u001b[D") }
        }
        findViewById<StillPressButton>(R.id.buttonRight).run {
            setOnClickListener { termSession?.d("\u001b[C") }
            setOnStillPressedListener { termSession?.d("\u001b[C") }
        }

        // attiva il tasto Ctrl sull'emulatore, oppure azzera i tasti speciali se era già attivo
        val ctrlButton = findViewById<Button>(R.id.buttonCtrl)
        // With a session and an emulator whose z is false, this sets z, calls U.b(true), redraws
        // and marks the button selected. Otherwise it calls the emulator's b(). When termSession
        // is null, nothing changes on the emulator.
        ctrlButton.setOnClickListener {
            if (termSession != null) {
                val emulator = emulatorView
                if (emulator != null && !emulator.z) {
                    emulator.z = true
                    emulator.U.b(true)
                    emulator.invalidate()
                    ctrlButton.isSelected = true
                } else {
                    emulator?.b()
                }
            }

            ctrlSelected = !ctrlSelected
        }

        // attiva il tasto Alt sull'emulatore, oppure azzera i tasti speciali se era già attivo
        val altButton = findViewById<Button>(R.id.buttonAlt)
        altButton.setOnClickListener {
            if (termSession != null) {
                val emulator = emulatorView
                if (emulator != null && !emulator.A) {
                    emulator.A = true
                    // Sends the emulator a synthetic left-Alt key-down event with META_ALT_ON and
                    // zero down and event times, where the Ctrl path calls U.b instead.
                    emulator.dispatchKeyEvent(
                            KeyEvent(
                                    0,
                                    0,
                                    KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_ALT_LEFT,
                                    0,
                                    KeyEvent.META_ALT_ON
                            )
                    )
                    emulator.invalidate()
                    altButton.isSelected = true
                } else {
                    emulator?.b()
                }
            }

            altSelected = !altSelected
        }

        findViewById<View>(R.id.buttonHome).setOnClickListener { termSession?.d("\u001bOH") }
        findViewById<View>(R.id.buttonEnd).setOnClickListener { termSession?.d("\u001bOF") }

        val fnButtonsBar = findViewById<View>(R.id.buttons_bar_fn)
        val defaultButtonsBar = findViewById<View>(R.id.buttons_bar_default)
        // Both toggle buttons share the same two rows and differ only in the last argument given
        // to ViewToggleClickListener.
        findViewById<View>(R.id.buttonFn).setOnClickListener(
                ViewToggleClickListener(
                        fnButtonsBar,
                        defaultButtonsBar,
                        0
                )
        )
        findViewById<View>(
                R.id.buttonDefaultBar
        ).setOnClickListener(
                ViewToggleClickListener(
                        fnButtonsBar,
                        defaultButtonsBar,
                        1
                )
        )

        findViewById<View>(R.id.buttonF1).setOnClickListener { termSession?.d("\u001b[[A") }
        findViewById<View>(R.id.buttonF2).setOnClickListener { termSession?.d("\u001b[[B") }
        findViewById<View>(R.id.buttonF3).setOnClickListener { termSession?.d("\u001b[[C") }
        findViewById<View>(R.id.buttonF4).setOnClickListener { termSession?.d("\u001b[[D") }
        findViewById<View>(R.id.buttonF5).setOnClickListener { termSession?.d("\u001b[[E") }
        findViewById<View>(R.id.buttonF6).setOnClickListener { termSession?.d("\u001b[17~") }
        findViewById<View>(R.id.buttonF7).setOnClickListener { termSession?.d("\u001b[18~") }
        findViewById<View>(R.id.buttonF8).setOnClickListener { termSession?.d("\u001b[19~") }
        findViewById<View>(R.id.buttonF9).setOnClickListener { termSession?.d("\u001b[20~") }
        findViewById<View>(R.id.buttonF10).setOnClickListener { termSession?.d("\u001b[21~") }
        findViewById<View>(R.id.buttonF11).setOnClickListener { termSession?.d("\u001b[23~") }
        findViewById<View>(R.id.buttonF12).setOnClickListener { termSession?.d("\u001b[24~") }

        // Both hide buttons call the same callback; with no callback set, a press does nothing.
        findViewById<View>(R.id.buttonNascondiBarra1).setOnClickListener {
            hideButtonPressedListener?.invoke()
        }
        findViewById<View>(R.id.buttonNascondiBarra2).setOnClickListener {
            hideButtonPressedListener?.invoke()
        }
    }

    companion object
}
