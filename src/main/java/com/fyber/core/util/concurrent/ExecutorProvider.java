/*
 * Wraps the main looper's Handler as an ExecutorService that a single static getter hands out, so
 * code that expects an executor can post work to the main thread. The lifecycle methods do
 * nothing: this executor never reports being shut down or terminated.
 */
package com.fyber.core.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The executor that runs its tasks on the main thread, for work that touches views.
 */
public final class ExecutorProvider {
    private static final ExecutorService MAIN_THREAD_EXECUTOR = new AbstractExecutorService() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Each task is queued on the main looper and runs later, even when execute is called
            // from the main thread.
            handler.post(command);
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return false;
        }
    };

    public static ExecutorService getExecutor() {
        return MAIN_THREAD_EXECUTOR;
    }
}
