// Stand-in for the jackpal terminal emulator's EmulatorView: shows the session's transcript as text and
// sends typed keys (soft keyboard and hardware keys, with the Ctrl/Alt state set by the app's key bar)
// to the session. Only the members the app calls; the one-letter names are the ones the app uses.
package jackpal.androidterm.emulatorview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

public class EmulatorView extends TextView {
    /** Listener type the app implements for the view (no calls are made on it). */
    public interface g_2 {
    }

    /** Ctrl key state of the key listener. */
    public class KeyListener {
        public void b(boolean down) {
            z = down;
        }
    }

    /** Ctrl active. */
    public boolean z;
    /** Alt active. */
    public boolean A;
    public final KeyListener U = new KeyListener();
    private TermSession termSession;
    private Runnable clearSpecialKeyStatusListener;

    public EmulatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void attachSession(TermSession session) {
        termSession = session;
        session.setUpdateCallback(this::showTranscript);
        showTranscript();
    }

    /** Shows the transcript with its last lines in view. */
    private void showTranscript() {
        setText(termSession.getTranscriptText());
        if (getLayout() == null) return;
        int bottom = getLayout().getLineTop(getLineCount()) + getTotalPaddingTop() + getTotalPaddingBottom() - getHeight();
        scrollTo(0, Math.max(0, bottom));
    }

    public TermSession getTermSession() {
        return termSession;
    }

    public void setColorScheme(ColorScheme scheme) {
        setTextColor(scheme.foreColor);
        setBackgroundColor(scheme.backColor);
    }

    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public int getVisibleColumns() {
        float charWidth = getPaint().measureText("X");
        return charWidth > 0 ? (int) (getWidth() / charWidth) : 0;
    }

    public int getVisibleRows() {
        return getLineHeight() > 0 ? getHeight() / getLineHeight() : 0;
    }

    public void setClearSpecialKeyStatusListener(Runnable listener) {
        clearSpecialKeyStatusListener = listener;
    }

    /** Clears the Ctrl and Alt state. */
    public void b() {
        z = false;
        A = false;
        if (clearSpecialKeyStatusListener != null) clearSpecialKeyStatusListener.run();
        invalidate();
    }

    private void send(String text) {
        if (termSession == null || text.isEmpty()) return;
        if (z && text.length() == 1) text = String.valueOf((char) (Character.toUpperCase(text.charAt(0)) & 0x1f));
        if (A) text = "\u001b" + text;
        termSession.write(text);
        if (z || A) b();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER: send("\r"); return true;
            case KeyEvent.KEYCODE_DEL: send("\u007f"); return true;
            case KeyEvent.KEYCODE_TAB: send("\t"); return true;
            case KeyEvent.KEYCODE_ESCAPE: send("\u001b"); return true;
            case KeyEvent.KEYCODE_DPAD_UP: send("\u001b[A"); return true;
            case KeyEvent.KEYCODE_DPAD_DOWN: send("\u001b[B"); return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT: send("\u001b[C"); return true;
            case KeyEvent.KEYCODE_DPAD_LEFT: send("\u001b[D"); return true;
        }
        int c = event.getUnicodeChar(event.getMetaState() & ~(KeyEvent.META_ALT_MASK | KeyEvent.META_CTRL_MASK));
        if (c == 0) return super.onKeyDown(keyCode, event);
        send(String.valueOf((char) c));
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_NULL;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                send(text.toString().replace("\n", "\r"));
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) send("\u007f");
                return true;
            }
        };
    }
}
