/*
 * Applies the color scheme of a tapped picker row. It stores the row index on the shell activity
 * and saves it to shared preferences under "shell_indice_colori". If a shell session is held, it
 * recolors the terminal view at once. Finally it closes the picker dialog.
 */
package app.terminal;

import android.app.Dialog;
import android.view.View;

import app.listeners.SessionDownListener;
import app.shell.ShellHolder;
import it.Bratatix.raspcontroller.activity.ActivityShell;
import it.ettoregallina.raspcontroller.huawei.R;

import jackpal.androidterm.emulatorview.ColorScheme;
import jackpal.androidterm.emulatorview.EmulatorView;

public final class ColorSchemeItemClickListener implements View.OnClickListener {
    public final ColorSchemePicker.ColorSchemeAdapter adapter;
    public final int position;

    public ColorSchemeItemClickListener(ColorSchemePicker.ColorSchemeAdapter colorSchemeAdapter, int position) {
        this.adapter = colorSchemeAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The picker's listener is cast to SessionDownListener to reach the activity, so a picker
        // built with any other listener type throws ClassCastException here.
        SessionDownListener sessionDownListener = (SessionDownListener) this.adapter.picker.listener;
        ActivityShell activityShell = sessionDownListener.activity;
        activityShell.colorSchemeIndex = this.position;
        // apply() saves the index in the background without blocking the click.
        activityShell.getSharedPrefs().edit().putInt("shell_indice_colori", activityShell.colorSchemeIndex).apply();

        // With no shared shell the index is only stored; it is not applied to the emulator view
        // here.
        if (ShellHolder.shared != null) {
            EmulatorView emulatorView = activityShell.findViewById(R.id.emulator_view);
            // The index comes from the row position, so it is always within COLOR_SCHEMES; entry 0
            // is the text color and entry 1 the background, the same roles the picker row uses.
            int[] colors = ColorSchemePicker.COLOR_SCHEMES[activityShell.colorSchemeIndex];
            emulatorView.setColorScheme(new ColorScheme(colors[0], colors[1]));
        }

        Dialog dialog = adapter.picker.dialog;
        // The dialog field can be null if it was never assigned, so both a null check and a
        // showing check come before dismiss.
        if(dialog != null && dialog.isShowing())
            adapter.picker.dialog.dismiss();
    }
}
