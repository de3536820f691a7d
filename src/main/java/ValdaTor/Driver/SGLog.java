package ValdaTor.Driver;

import android.util.Log;

/**
 * The driver's log, on Android's log.
 */
public class SGLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
