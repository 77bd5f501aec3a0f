package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executor;

/**
 * Work that waits while its pause signal is paused: run executes it at once, or on the executor
 * once the signal resumes.
 */
public abstract class PausableRunnable implements Runnable {
    public final PauseSignal pauseSignal;
    public final Executor executor;

    public PausableRunnable(PauseSignal pauseSignal, Executor executor) {
        this.pauseSignal = pauseSignal;
        this.executor = executor;
    }

    public abstract void execute();

    @Override
    public void run() {
        // Unpaused, the work runs at once on the caller's thread, not on the executor.
        if (!pauseSignal.paused.get()) {
            execute();
            return;
        }
        pauseSignal.listeners.add(new PauseSignal.Listener() {
            @Override
            public void onPause(PauseSignal signal) {
            }

            @Override
            public void onResume(PauseSignal signal) {
                // remove returns true only once, so the work runs a single time even if resumes
                // overlap.
                if (signal.listeners.remove(this)) {
                    executor.execute(PausableRunnable.this::execute);
                }
            }
        });
    }
}
