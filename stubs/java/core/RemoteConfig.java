/*
 * Stand-in for the maker's remote config client, which can't be had: the values an app reads by
 * key. See README, "Stand-ins".
 */
package core;

public interface RemoteConfig {
    String getString(String key);
}
