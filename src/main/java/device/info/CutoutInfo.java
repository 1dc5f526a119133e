/*
 * Reads a cutout description stored per rotation in the "hms.game.buoy.info" preferences as a JSON
 * string and rebuilds it as a CutoutData, or returns null when nothing usable is stored.
 */
package device.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.Log;

import cache.CacheKeys;

import cutout.CutoutData;

import org.json.JSONException;
import org.json.JSONObject;

public class CutoutInfo {
    public static CutoutData loadCutoutInfo(int rotation, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hms.game.buoy.info", Context.MODE_PRIVATE);
        String key = CacheKeys.key("cutout_", rotation);
        String orientation = prefs != null ? prefs.getString(key, "") : "";
        try {
            // A missing entry is not valid JSON, so parsing throws and the method returns null;
            // the same happens when any of the six fields is absent.
            JSONObject jsonObject = new JSONObject(orientation);
            int i = jsonObject.getInt("orientation");
            int i2 = jsonObject.getInt("height");
            Rect rect = new Rect();
            rect.left = jsonObject.getInt("left");
            rect.top = jsonObject.getInt("top");
            rect.right = jsonObject.getInt("right");
            rect.bottom = jsonObject.getInt("bottom");
            // The constructor takes the height first, then the orientation, then the rectangle.
            return new CutoutData(i2, i, rect);
        } catch (JSONException unused) {
            Log.e("CutoutInfo", "cutout info fromJson meet exception");
            return null;
        }
    }
}
