/*
 * Stand-in for the maker's stats server, which can't be had: an upload only logs. See README,
 * "Stand-ins".
 */
package com.ixtafen.nativead;

import android.content.Context;

class StatsUploader {
    static void upload(Context context) {
        AdLog.log("stats upload skipped: no stats server here");
    }
}
