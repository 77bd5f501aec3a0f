/*
 * Shares one scheduled pool of four threads across all callers.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's shared background threads.
 */
public class ExecutorPool {
    private static final ScheduledExecutorService INSTANCE = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "FairBid");
        // Daemon threads, each named "FairBid", so pending work does not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    public static ScheduledExecutorService getInstance() {
        return INSTANCE;
    }
}
