/*
 * Static helpers that the ad code shares for device checks, cache folders and stream copying; none
 * of them keeps state.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.ShareUtils;

class AdUtils {
    static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read returns -1; neither stream is closed here, so the caller owns both.
        for (int n; (n = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, n);
        }
    }

    static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // mkdirs does nothing when the folder already exists, so repeated calls return the same
        // folder.
        dir.mkdirs();
        return dir;
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string rather than null when the package lookup fails.
            return "";
        }
    }

    static boolean isAppInstalled(Context context, String packageName) {
        return ShareUtils.isInstalled(context, packageName);
    }

    /**
     * Images bundled or stored on the device need no download.
     */
    static boolean isLocalUri(String url) {
        return url.startsWith("file:") || url.startsWith("asset:") || url.startsWith("res:")
                || url.startsWith("content:");
    }
}
