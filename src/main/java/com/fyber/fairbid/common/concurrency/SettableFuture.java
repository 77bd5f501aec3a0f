package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that its producer completes once, with a value or an error.
 */
public class SettableFuture<V> extends AbstractFuture<V> {
    /**
     * All state lives in the CompletableFuture; the first complete, completeExceptionally or
     * cancel wins and later ones return false.
     */
    public final CompletableFuture<V> delegate = new CompletableFuture<>();

    /**
     * Told the value, or the error wrapped in an ExecutionException whose cause is the error the
     * future was failed with.
     */
    public interface Listener<V> {
        void onComplete(V result, Throwable error);
    }

    /** Runs as a plain listener of a future and tells its Listener the outcome. */
    public static class ListenerRunnable<V> implements Runnable {
        private final SettableFuture<V> future;
        private final Listener<V> listener;

        public ListenerRunnable(SettableFuture<V> future, Listener<V> listener) {
            this.future = future;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // The future is already complete when this runs, so get returns at once.
                listener.onComplete(future.get(), null);
            } catch (ExecutionException e) {
                // get has already wrapped the failure, so the exception is passed on as it is.
                listener.onComplete(null, e);
            } catch (InterruptedException | CancellationException e) {
                // Cancellation and interruption are wrapped too, so every error the listener sees
                // is an ExecutionException.
                listener.onComplete(null, new ExecutionException(e));
            }
        }
    }

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    /** Returns false when the future was already complete. */
    public boolean set(V value) {
        return delegate.complete(value);
    }

    /** Returns false when the future was already complete. */
    public boolean setException(Throwable error) {
        return delegate.completeExceptionally(error);
    }

    /** Runs the listener on the executor once the future is complete. */
    @Override
    public void addListener(Runnable listener, Executor executor) {
        // The listener runs alike for a value, an error or a cancel, and reads the outcome itself.
        delegate.whenCompleteAsync((value, error) -> listener.run(), executor);
    }

    public void addListener(Listener<V> listener, Executor executor) {
        delegate.whenCompleteAsync((value, error) ->
                listener.onComplete(value, error == null ? null : new ExecutionException(error)), executor);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning has no effect on a CompletableFuture; cancel completes it with a
        // CancellationException.
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }
}
