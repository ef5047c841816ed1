package com.ixtafen.nativead;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs background work of the ad manager one task at a time.
 */
class TaskExecutor {
    /**
     * One worker thread, so tasks run in submission order and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
