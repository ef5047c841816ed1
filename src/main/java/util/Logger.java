package util;

import android.util.Log;

/**
 * The app's one logger; every level writes through android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "ColorFit";

    /**
     * log and debug both write at debug level; error and logError both write at error level.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
