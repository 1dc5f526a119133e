/*
 * Reads the integer system property "ro.build.hw_emui_api_level" once, through reflection on the
 * hidden android.os.SystemProperties class. It stores the result in a static constant when the
 * class is first loaded. Any reflection failure is logged and leaves the value at 0.
 */
package app.device;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Livello API EMUI letto dalla proprietà di sistema "ro.build.hw_emui_api_level" (0 se non disponibile)
 */
public class EmuiVersion {

    public static final int emuiSdkInt = getEmuiVersion();

    @SuppressWarnings("rawtypes")
    private static int getEmuiVersion() {
        int emuiSdkInt = 0;
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method getInt = clz.getDeclaredMethod("getInt", String.class, int.class);
            // The same fallback 0 is the property's default and the value returned on error, so
            // callers cannot tell the two apart.
            emuiSdkInt = (Integer) getInt.invoke(clz, "ro.build.hw_emui_api_level", 0);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 IllegalArgumentException | InvocationTargetException | ClassCastException e) {
            Log.e("HwBuildEx", "An exception occurred while reading: EMUI_SDK_INT");
        }
        return emuiSdkInt;
    }

}
