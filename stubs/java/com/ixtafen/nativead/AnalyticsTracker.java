/*
 * Stand-in for the maker's analytics service, which can't be had: each tracked event is written
 * to the ad log (AdLog), and nothing is sent. See README, "Stand-ins".
 */
package com.ixtafen.nativead;

import java.util.Map;

import core.EventTracker;

class AnalyticsTracker implements EventTracker {
    @Override
    public void track(String key, Map data) {
        AdLog.log("track " + key + " " + data);
    }
}
