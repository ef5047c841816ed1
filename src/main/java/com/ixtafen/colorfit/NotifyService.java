/*
 * Shows a single notification from the title and content passed in the start intent. Tapping it
 * opens SplashActivity. createIntent builds the intent that onStartCommand reads, so the two must
 * use the same extra keys. The service offers no binding.
 */
package com.ixtafen.colorfit;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.text.TextUtils;

import util.Logger;

import com.ew.coloring.princess.R;

import androidx.core.app.NotificationCompat;

public class NotifyService extends Service {
    /**
     * Both values travel as string extras. An empty or null title makes onStartCommand post
     * nothing.
     */
    public static Intent createIntent(Context context, String title, String content) {
        return new Intent(context, NotifyService.class).putExtra("EXTRA_TITLE", title)
                .putExtra("EXTRA_CONTENT", content);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Redelivered or null intents, and intents without a title, are ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("EXTRA_TITLE"))) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.ic_small)
                    .setContentTitle(intent.getStringExtra("EXTRA_TITLE"))
                    .setContentText(intent.getStringExtra("EXTRA_CONTENT"));
            // Request code 0 with no flags means every notification shares one PendingIntent that
            // always opens SplashActivity.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, builder.build());
            Logger.log("NotifyService title:" + intent.getStringExtra("EXTRA_TITLE") + ",icon size:" + bitmap.getWidth());
        }
        // The start mode is left to the base Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }
}
