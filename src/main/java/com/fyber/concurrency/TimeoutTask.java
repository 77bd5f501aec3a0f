/*
 * Fails the given settable future with a TimeoutException whenever it runs. Scheduling it after a
 * delay turns that delay into a deadline for the future.
 */
package com.fyber.concurrency;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.concurrent.TimeoutException;

public final class TimeoutTask implements Runnable {

    public final SettableFuture future;

    public TimeoutTask(SettableFuture future) {
        this.future = future;
    }

    @Override
    public void run() {
        // Created inside run, so the stack trace records the thread that ran the timeout.
        TimeoutException timeoutException = new TimeoutException("Timeout exception");
        future.setException(timeoutException);
    }
}
