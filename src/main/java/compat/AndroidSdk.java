/*
 * Resolves the running Android API level once, at class load. It falls back to parsing the string
 * SDK field, and then to 1.
 */
package compat;

import android.os.Build;

public class AndroidSdk {

    public static final int sdkVersion;

    static {
        int sdkInt;
        try {
            sdkInt = Build.VERSION.SDK_INT;
        } catch (VerifyError _e) {
            try {
                sdkInt = Integer.valueOf(Build.VERSION.SDK);
            } catch (NumberFormatException _nfe) {
                // An unparseable string leaves the level at 1.
                sdkInt = 1;
            }
        }
        sdkVersion = sdkInt;
    }

}
