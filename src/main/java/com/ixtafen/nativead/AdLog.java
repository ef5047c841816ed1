/*
 * Logs ad messages under one tag: log only while enabled, print always.
 */
package com.ixtafen.nativead;

import android.util.Log;

class AdLog {
    static boolean enabled = true;

    static void log(String msg) {
        if (enabled) {
            Log.d("NativeAd", msg);
        }
    }

    static void print(String msg) {
        Log.i("NativeAd", msg);
    }
}
