// Stand-in for the vendor translator-tool library (translatortoolx): its main screen. It only takes
// the theme passed in "res_id_theme"; the library's translation work is not available here.
package it.Bratatix.translatortoolx.activity;

import android.app.Activity;
import android.os.Bundle;

public class ActivityTranslatorMain extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("res_id_theme", 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
    }
}
