/*
 * Stand-in for the maker's config switch service, which can't be had: it has no values and is
 * always off. See README, "Stand-ins".
 */
package com.ixtafen.nativead;

import core.RemoteConfig;

class ConfigSwitch implements RemoteConfig {
    static final ConfigSwitch instance = new ConfigSwitch();

    static boolean isOn() {
        return false;
    }

    @Override
    public String getString(String key) {
        return "";
    }
}
