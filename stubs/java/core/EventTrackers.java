/*
 * Stand-in for the maker's fallback event sender, which can't be had: it logs the event locally.
 * See README, "Stand-ins".
 */
package core;

import android.util.Log;

import java.util.Map;

public class EventTrackers {
    public static void track(EventTracker tracker, String key, Map data) {
        Log.i("EventTrackers", key + " " + data);
    }
}
