/*
 * Declares static native entry points implemented in the "androidutils-native-lib" library, which
 * the static initializer loads when the class is first initialized, so the library must be present
 * before any of these methods is called.
 */
package it.Bratatix.androidutilsx.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class AndroidUtilsNativeLib {
    static {
        System.loadLibrary("androidutils-native-lib");
    }

    public static native String j74fijFromJNI(Context context);

    public static native float bs2olhFromJNI(Context context, String first, String second);

    public static native float b874rdFromJNI(Context context, String text);

    public static native String dejcr6FromJNI(Context context, String session);

    public static native int hty7reFromJNI(Context context);

    public static native int a9gtewFromJNI();

    public static native int lfrew23FromJNI();

    public static native void m4s9vxFromJNI(Activity activity, Intent intent);
}
