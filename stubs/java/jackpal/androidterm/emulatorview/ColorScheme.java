// Stand-in for the jackpal terminal emulator's ColorScheme: a foreground and a background colour.
package jackpal.androidterm.emulatorview;

public class ColorScheme {
    public final int foreColor;
    public final int backColor;

    public ColorScheme(int foreColor, int backColor) {
        this.foreColor = foreColor;
        this.backColor = backColor;
    }
}
