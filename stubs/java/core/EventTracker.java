/*
 * Stand-in for the maker's event tracking client, which can't be had. See README, "Stand-ins".
 */
package core;

import java.util.Map;

public interface EventTracker {
    void track(String key, Map data);
}
