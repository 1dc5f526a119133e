/*
 * Holds the terminal color schemes and an ArrayAdapter that draws each scheme as a preview row.
 * Each COLOR_SCHEMES entry pairs a text color with a background color. ColorSchemeAdapter renders
 * every entry as a TextView in those colors, labeled with a localized prefix and its 1-based
 * number. Each row gets a ColorSchemeItemClickListener holding its index, which reaches the
 * listener and dialog through the adapter's picker field. Nothing in this class assigns dialog.
 */
package app.terminal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import it.ettoregallina.raspcontroller.huawei.R;

public class ColorSchemePicker {

    /**
     * The index into this array is the value stored as the chosen scheme, so reordering entries
     * changes which colors a saved choice maps to.
     */
    public static final int[][] COLOR_SCHEMES = new int[][]{{0xFFFFFFFF, 0xFF000000},
            {0xFFFFFFFF, 0xFF0A2174}, {0xFF00FF00, 0xFF000000},
            {0xFF000000, 0xFFFFFFFF}, {0xFFFFFFFF, 0xFF015B68}};
    public final Context context;
    public final ColorSchemeSelectListener listener;
    public AlertDialog dialog;

    public ColorSchemePicker(Context context, ColorSchemeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The interface declares no methods; the item click listener casts it to SessionDownListener.
     */
    public interface ColorSchemeSelectListener {
    }

    public class ColorSchemeAdapter extends ArrayAdapter<int[]> {
        // Outer picker, reached by the item click listener
        public final ColorSchemePicker picker = ColorSchemePicker.this;

        public ColorSchemeAdapter() {
            // The layout passed to super goes unused for drawing, because getView inflates its own
            // row.
            super(ColorSchemePicker.this.context, R.layout.riga_color_scheme, COLOR_SCHEMES);
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int[] scheme = getItem(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is ignored, which the ViewHolder
            // lint suppression covers; with a null parent, layout params from the XML root are not
            // applied.
            TextView coloreView = (TextView) inflater.inflate(R.layout.riga_color_scheme, null);

            // Positions are shown 1-based: position 0 is labeled with the prefix and "1".
            coloreView.setText(String.format("%s %s",
                    context.getString(R.string.schema_colori), String.valueOf(position + 1)));
            coloreView.setTextColor(scheme[0]);
            coloreView.setBackgroundColor(scheme[1]);

            coloreView.setOnClickListener(new ColorSchemeItemClickListener(this, position));

            return coloreView;
        }
    }
}
