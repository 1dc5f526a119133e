/*
 * Reports whether the screen's size class is large or extra-large and whether it is also in
 * landscape orientation.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Classe per fornire informazioni riguardanti lo schermo in uso
 */
public class ScreenUtils {
    public static boolean isTabletLandscape(Context context) {
        return isTablet(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // The masked size bits are compared with both LARGE and XLARGE, so normal and small
        // screens return false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
