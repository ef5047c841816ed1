/*
 * Stand-in for Umeng analytics (not served by any registry here): each event is recorded locally,
 * in memory and in the log, and nothing is sent. See README, "Stand-ins".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> events = new ArrayList<>();

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
        Log.i("MobclickAgent", "event " + eventId);
    }

    /**
     * The events recorded so far, oldest first.
     */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
