package com.ixtafen.colorfit;

import android.os.Looper;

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
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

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
