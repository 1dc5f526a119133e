/*
 * Adapts a Kotlin no-argument function into an Android dialog click listener. Each click invokes
 * the stored callback once, whatever dialog or button fired it, and does nothing when the callback
 * is null.
 */
package app.commands;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DialogCallbackListener implements DialogInterface.OnClickListener {

    public final Function0 callback;

    public DialogCallbackListener(Function0 function0, int mode) {
        this.mode = mode;
        callback = function0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Function0 function0;
        // Mode 0 and every other mode run the same null-checked call, so the mode value does not
        // change what a click does.
        switch (mode) {
            case 0:
                function0 = callback;
                if (function0 != null) {
                    function0.invoke();
                    return;
                }
                return;
            default:
                function0 = callback;
                if (function0 != null) {
                    function0.invoke();
                    return;
                }
                return;
        }
    }

    public final int mode;
}
