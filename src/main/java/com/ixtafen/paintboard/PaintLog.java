/*
 * Sends info and error messages to the Android log under one tag.
 */
package com.ixtafen.paintboard;

import android.util.Log;

class PaintLog {
    final static String TAG = "paintboard";
    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
