/*
 * Provides one Executor that posts each task to a Handler on the main looper. Tasks therefore run
 * later on the main thread, in the order they were posted, and never inline on the caller's
 * thread.
 */
package com.brisato.creator;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors shared by the app; mainThread() runs tasks on the main looper.
 */
public class AppExecutors {

    private final Executor mainThread = new MainThreadExecutor();

    public Executor mainThread() {
        return mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
