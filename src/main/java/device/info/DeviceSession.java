/*
 * Gives one process-wide holder of the private "DeviceSession" preferences; getInstance creates it
 * lazily under the class lock, so later calls ignore their context argument.
 */
package device.info;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceSession {

    public static DeviceSession instance;
    public SharedPreferences prefs;

    public DeviceSession(Context context) {
        prefs = context.getSharedPreferences("DeviceSession", Context.MODE_PRIVATE);
    }

    public synchronized static DeviceSession getInstance(Context c) {
        if (instance == null) {
            instance = new DeviceSession(c);
        }
        return instance;
    }

}
