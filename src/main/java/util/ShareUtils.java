/*
 * Static helpers for saving a bitmap as PNG, building mail and store intents, reading package info
 * and closing streams.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareUtils {
    /**
     * Writes the bitmap as PNG; returns false when the file cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        // Stays null if opening the file throws, and close then skips it.
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality 100 has no effect; a false from compress passes
            // straight through as the result.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.logError("saveBitmap " + e);
            return false;
        } finally {
            // Runs after the return value is computed, so the stream is closed on success and on
            // failure alike.
            close(out);
        }
    }

    public static Intent emailIntent(Context context, String address) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    public static Intent rateIntent(Context context) {
        return marketIntent(context, context.getPackageName());
    }

    public static Intent marketIntent(Context context, String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns -1 when the package manager does not know this app's own package.
            return -1;
        }
    }

    /**
     * Null is ignored and an IOException on close is swallowed, so a caller's finally block never
     * throws from here.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Counts the whole allocation, which for a reused bitmap can exceed the bytes its current size
     * needs.
     */
    public static long byteCountOf(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
