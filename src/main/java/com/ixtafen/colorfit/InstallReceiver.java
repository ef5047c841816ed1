/*
 * Relays package-install broadcasts inside the app when the new package is a key of
 * MainActivity.missionNames. It sends a local ACTION_INSTALL intent that carries the package name
 * in EXTRA_PKG; other packages are only logged.
 */
package com.ixtafen.colorfit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import util.Logger;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName =
                intent.getData().getEncodedSchemeSpecificPart();
        if (MainActivity.missionNames.containsKey(packageName)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_INSTALL").putExtra("EXTRA_PKG", packageName));
        }
        Logger.error("onInstall " + packageName);
    }
}
