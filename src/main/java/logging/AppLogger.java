/*
 * Adds a debug method that passes tag and message straight to Log.d.
 */
package logging;

import android.util.Log;

/**
 * The same logger as util.AppLogger, under the name that some classes import.
 */
public class AppLogger extends util.AppLogger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
