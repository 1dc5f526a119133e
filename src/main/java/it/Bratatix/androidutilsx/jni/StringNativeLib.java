/*
 * Declares string-returning native methods backed by the same "androidutils-native-lib" library,
 * loaded when the class is initialized.
 */
package it.Bratatix.androidutilsx.jni;

public class StringNativeLib {
    static {
        System.loadLibrary("androidutils-native-lib");
    }

    public static native String str347951FromJNI();

    public static native String str729466FromJNI(String packageName);

    public static native String str847597FromJNI(String autore);
}
