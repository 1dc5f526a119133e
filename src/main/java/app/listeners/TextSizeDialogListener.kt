/*
 * Dialog button handler that turns the seek bar position into a shell text size. When the size
 * differs from the one the dialog opened with, it saves the size in shared preferences. If a
 * shared shell session exists, it also applies the size to the terminal view.
 */
package app.listeners

import android.content.DialogInterface
import android.widget.SeekBar
import app.dispatch.UiRunnable
import app.shell.ShellHolder
import it.Bratatix.raspcontroller.activity.ActivityShell
import it.ettoregallina.raspcontroller.huawei.R
import jackpal.androidterm.emulatorview.EmulatorView

/** Persists the new shell text size and repaints the terminal if it changed. */
class TextSizeDialogListener(private val seekBar: SeekBar,
                             i: Int,
                             private val originalSize: Int,
                             private val activity: ActivityShell) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Sizes start at 5 for progress 0, so progress 9 gives 14.
        val newSize = seekBar.progress + 5

        //Imposto il nuovo textsize
        if (newSize != originalSize) {
            // The size is saved under "shell_text_size" even when no shell session is open.
            activity.getSharedPrefs().edit().putInt("shell_text_size", newSize).apply()

            val shared = ShellHolder.shared
            if (shared != null) {
                // The transcript is trimmed before splitting, so trailing blank lines do not hide
                // the last printed line.
                val termLines: Array<String> = shared.transcriptText
                    .trim()
                    .split("\n")
                    .toTypedArray()
                //Controllo se sono al prompt della shell
                if (termLines.isNotEmpty()) {
                    val lastLine = termLines[termLines.size - 1]
                    // The substring keeps the colon, so a length over 3 means at least three
                    // characters after it. For example, "h:~ $" gives ":~ $" with length 4, so a
                    // newline is written to the shell.
                    val index = lastLine.indexOf(':')
                    //Se la stringa contiene almeno 3 caratteri dopo i ':'
                    if (index > 0 && lastLine.substring(index).length > 3) shared.write(
                        "\n"
                    )
                }

                val emulator = activity.findViewById<EmulatorView>(R.id.emulator_view)
                // The new size is set on the emulator view, then a UiRunnable is posted to run on
                // its UI thread after the current pass.
                emulator.setTextSize(newSize)
                emulator.post(UiRunnable(activity))
            }
        }
    }
}
