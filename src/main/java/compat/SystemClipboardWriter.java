/*
 * Implements ClipboardWriter with the platform clipboard service. The service is fetched once from
 * the application context, and each copy replaces the primary clip with a plain-text one.
 */
package compat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

@SuppressLint({"NewApi"})
public class SystemClipboardWriter implements ClipboardWriter {

    public final android.content.ClipboardManager clipboardManager;

    public SystemClipboardWriter(Context context) {
        clipboardManager = (android.content.ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void copy(CharSequence text) {
        // The label is fixed text; only the text argument varies between calls.
        ClipData clip = android.content.ClipData.newPlainText("simple text", text);
        clipboardManager.setPrimaryClip(clip);
    }

}
