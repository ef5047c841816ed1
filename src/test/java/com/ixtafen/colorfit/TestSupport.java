package com.ixtafen.colorfit;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import data.DbOpenHelper;
import model.DaoMaster;
import model.ImageItem;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper and the app's background work run, as a phone would between two taps.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * LocalBroadcastManager keeps one instance per process, bound to the looper of the first
     * test's application; each test's application needs its own.
     */
    public static void resetLocalBroadcasts() throws ReflectiveOperationException {
        // Clearing this static field makes the next lookup build a manager for the current
        // application and its looper.
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts the main screen with these bundled patterns in the list.
     */
    public static ActivityController<MainActivity> startMain(String... patterns) {
        // Rows are written before the activity starts, so its first load lists them. Each name
        // becomes a built-in row under patterns/ and thumb/.
        SQLiteDatabase db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String name : patterns) {
            new DaoMaster(db).newSession().getImageItemDao().insert(new ImageItem(null, "patterns/" + name,
                    "thumb/" + name, "patterns/" + name, true, false, new Date(), new Date()));
        }
        db.close();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /**
     * Runs 30 rounds of 100 ms looper time, 3 s in all. The real 10 ms pause in each round gives
     * background threads time to post results before the next round. Anything posted more than 3 s
     * ahead does not run.
     */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
