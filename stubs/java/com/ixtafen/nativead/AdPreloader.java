/*
 * Stand-in for the maker's ad preload reporting, which can't be had: an upload only logs. See
 * README, "Stand-ins".
 */
package com.ixtafen.nativead;

import android.content.Context;

class AdPreloader {
    AdPreloader(Context context) {
    }

    void upload() {
        AdLog.log("preload upload skipped: no server here");
    }
}
