// Stand-in for the colour picker library the app imports as colorpicker.ColorPickerDialog: a dialog of colour swatches.
package colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog {
    public interface ColorSelectionListener {
        void onColorSelected(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private final GridLayout grid;
    private final LinearLayout buttonsView;
    private final LinearLayout content;
    private final List<String> colors = new ArrayList<>();
    private String titolo;
    private boolean conferma;
    private boolean hideButtons;
    private ColorSelectionListener listener;
    private AlertDialog dialog;

    public ColorPickerDialog(Activity activity) {
        this.activity = activity;
        grid = new GridLayout(activity);
        grid.setColumnCount(5);
        buttonsView = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (dialog != null) dialog.cancel();
        });
        buttonsView.addView(cancel);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(grid);
        content.addView(buttonsView);
    }

    /** Colours as "#RRGGBB" strings, in the order their positions are reported. */
    public void setColors(ArrayList<String> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public String getTitolo() { return titolo; }

    public void setTitolo(String titolo) { this.titolo = titolo; }

    /** When true, choosing a colour also closes the dialog. */
    public boolean getConferma() { return conferma; }

    public void setConferma(boolean conferma) { this.conferma = conferma; }

    public boolean getHideButtons() { return hideButtons; }

    public void setHideButtons(boolean hideButtons) { this.hideButtons = hideButtons; }

    public View getButtonsView() { return buttonsView; }

    public ColorSelectionListener getListener() { return listener; }

    public void setListener(ColorSelectionListener listener) { this.listener = listener; }

    /** Builds one swatch per colour. */
    public void prepare() {
        grid.removeAllViews();
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < colors.size(); i++) {
            int position = i;
            int color = Color.parseColor(colors.get(i));
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                if (listener != null) listener.onColorSelected(position, color);
                if (conferma && dialog != null) dialog.dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        if (hideButtons) buttonsView.setVisibility(View.GONE);
    }

    public void show() {
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(titolo)
                .setView(content)
                .setOnCancelListener(d -> {
                    if (listener != null) listener.onCancel();
                })
                .create();
        dialog.show();
    }
}
