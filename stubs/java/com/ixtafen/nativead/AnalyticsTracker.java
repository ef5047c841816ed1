/*
 * Stand-in for the maker's analytics service, which can't be had: each tracked event is kept in
 * memory, in order. See README, "Stand-ins".
 */
package com.ixtafen.nativead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import core.EventTracker;

class AnalyticsTracker implements EventTracker {
    final List<String> events = new ArrayList<>();

    @Override
    public synchronized void track(String key, Map data) {
        events.add(key + " " + data);
    }
}
