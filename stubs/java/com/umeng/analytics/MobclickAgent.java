/*
 * Stand-in for Umeng analytics (not served by any registry here): each event is written to the
 * log, and nothing is sent. See README, "Stand-ins".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    /**
     * Only logs; Umeng's agent records the event for upload.
     */
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }
}
