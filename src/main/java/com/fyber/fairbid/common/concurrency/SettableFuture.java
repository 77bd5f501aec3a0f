package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that its producer completes once, with a value or an error.
 */
public class SettableFuture<V> {
    public final CompletableFuture<V> delegate = new CompletableFuture<>();

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    /** Returns false when the future was already complete. */
    public boolean set(V value) {
        return delegate.complete(value);
    }

    public V get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }
}
