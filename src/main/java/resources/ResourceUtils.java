package resources;

import android.util.Log;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Looks up app resources by name through a static Context and package name, and closes streams by
 * logging failures instead of throwing them. Both static fields must be set before any lookup
 * method is called, or those methods throw NullPointerException.
 */
public abstract class ResourceUtils {

    public static Context context;
    public static String packageName;

    public static int getLayoutId(String s) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(s, "layout", packageName);
    }

    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null)
            try {
                inputStream.close();
            } catch (IOException e) {
                // A close failure is only logged, so callers never see the IOException.
                Log.w("IOUtil", "closeSecure IOException");
            }
    }

    public static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w("IOUtil", "closeSecure IOException");
            }
        }
    }

    public static int getViewId(String s) {
        return context.getResources().getIdentifier(s, "id", packageName);
    }

    public static int getStringId(String s) {
        return context.getResources().getIdentifier(s, "string", packageName);
    }

    public static String getString2(String s) {
        String s1 = context.getResources().getString(getStringId(s));
        if (s1 == null)
            s1 = "";
        return s1;
    }

    public static Drawable getDrawable2(String s) {
        // The drawable is resolved by name in two steps: its id is found first, and then the
        // drawable is loaded.
        return context.getResources().getDrawable(context.getResources().getIdentifier(s, "drawable", packageName));
    }
}
