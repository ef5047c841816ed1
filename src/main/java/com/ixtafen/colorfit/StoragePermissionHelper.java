/*
 * Drives the write-storage permission flow for saving an image to the album from MainActivity.
 * requestStoragePermission saves at once when the permission is held, goes through dismissAd with
 * a retry callback when a rationale is due, and otherwise asks directly with request code 0.
 * handleStoragePermissionResult handles the answer for that code by saving, showing a snackbar, or
 * hiding the loading state.
 */
package com.ixtafen.colorfit;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permission.PermissionChecks;
import permission.ProceedCallback;

import java.lang.ref.WeakReference;

/**
 * 处理存储权限请求的辅助类。
 */
final class StoragePermissionHelper {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestStoragePermission(MainActivity activity) {
        if (PermissionChecks.hasPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.saveToAlbum();
        } else if (PermissionChecks.shouldShowRationale(activity, STORAGE_PERMISSIONS)) {
            // dismissAd receives a callback whose proceed asks for the permission again.
            activity.dismissAd(new PermissionRetryCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 0);
        }
    }

    static void handleStoragePermissionResult(MainActivity activity, int requestCode, int[] grantResults) {
        // Both request paths use code 0; results for any other code are ignored.
        if (requestCode != 0) {
            return;
        }
        if (PermissionChecks.allGranted(grantResults)) {
            activity.saveToAlbum();
        } else if (!PermissionChecks.shouldShowRationale(activity, STORAGE_PERMISSIONS)) {
            activity.showPermissionSnackbar();
        } else {
            activity.hideLoading();
        }
    }

    private static final class PermissionRetryCallback implements ProceedCallback {

        /**
         * The weak reference keeps a pending callback from holding the activity; proceed does
         * nothing once the activity has been collected.
         */
        private final WeakReference<MainActivity> activityRef;

        private PermissionRetryCallback(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 0);
        }
    }
}
