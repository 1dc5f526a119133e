// Stand-in for the jackpal terminal emulator's TermSession: reads the remote output into a plain-text
// transcript (escape sequences dropped) and writes typed text to the remote side.
package jackpal.androidterm.emulatorview;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TermSession {
    private final StringBuilder transcript = new StringBuilder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // the remote side is written off the main thread
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private InputStream termIn;
    private OutputStream termOut;
    private Runnable updateCallback;
    private boolean finished;

    public void setTermIn(InputStream termIn) {
        this.termIn = termIn;
    }

    public void setTermOut(OutputStream termOut) {
        this.termOut = termOut;
    }

    void setUpdateCallback(Runnable updateCallback) {
        this.updateCallback = updateCallback;
    }

    /** Starts reading the remote output on a thread of its own. */
    public void initializeEmulator() {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = termIn.read(buffer)) != -1) {
                    String text = new String(buffer, 0, n, StandardCharsets.UTF_8);
                    mainHandler.post(() -> append(text));
                }
            } catch (IOException ignored) {
            }
            mainHandler.post(this::onProcessExit);
        }, "TermSession reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void append(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\b') {
                if (transcript.length() > 0) transcript.setLength(transcript.length() - 1);
            } else if (c != '\r' && c != 7) {
                transcript.append(c);
            }
        }
        // CSI/OSC escape sequences and other ESC pairs are not drawn
        String cleaned = transcript.toString()
                .replaceAll("\u001b\\[[0-?]*[ -/]*[@-~]", "")
                .replaceAll("\u001b\\][^\u0007\u001b]*(\u0007|\u001b\\\\)", "")
                .replaceAll("\u001b[()][0-9A-Za-z]|\u001b[=>78DEHMc]", "");
        transcript.setLength(0);
        transcript.append(cleaned);
        if (updateCallback != null) updateCallback.run();
    }

    public String getTranscriptText() {
        return transcript.toString();
    }

    public void write(String data) {
        if (finished) return;
        writer.execute(() -> {
            try {
                termOut.write(data.getBytes(StandardCharsets.UTF_8));
                termOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** The name the app's key bar calls write(String) by. */
    public void d(String data) {
        write(data);
    }

    /** Called on the main thread when the remote output ends. */
    protected void onProcessExit() {
        finish();
    }

    public void finish() {
        finished = true;
        writer.shutdown();
    }

    public boolean isRunning() {
        return !finished;
    }
}
