/*
 * Stand-in for the maker's remote config server, which can't be had. Values come from a local
 * JSON object file named by the system property "remote.config.file" (none: every value is
 * empty); fetch reads it and broadcasts ACTION_CONFIG_FETCHED. See README, "Stand-ins".
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import core.RemoteConfig;

class RemoteConfigHolder implements RemoteConfig {
    static final RemoteConfigHolder instance = new RemoteConfigHolder();

    private volatile JSONObject values = new JSONObject();

    @Override
    public String getString(String key) {
        return values.optString(key, "");
    }

    void fetch(final Context context, TaskExecutor executor) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String path = System.getProperty("remote.config.file");
                if (path != null) {
                    try {
                        values = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        AdLog.log("remote config " + path + ": " + e);
                    }
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_CONFIG_FETCHED"));
            }
        });
    }
}
