/*
 * Shortens class names into log tags and forwards warning and debug messages to android.util.Log,
 * putting the calling method's name in front of each message.
 */
package util;

import android.util.Log;

/**
 * The app's logger: builds log tags from class names and hands messages on to android.util.Log.
 */
public class AppLogger {

    /**
     * Longest tag that Log.isLoggable accepts on old Android versions.
     */
    static final int MAX_TAG_LENGTH = 23;

    /**
     * Log tag for a class, given its simple name.
     */
    public static String tagFor(String className) {
        // A 30-character name keeps its first 23 characters; names of 23 or fewer pass unchanged.
        return className.length() > MAX_TAG_LENGTH ? className.substring(0, MAX_TAG_LENGTH) : className;
    }

    public static void warn(String tag, String method, String msg) {
        Log.w(tag, method + ": " + msg);
    }

    public static void debug(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }
}
