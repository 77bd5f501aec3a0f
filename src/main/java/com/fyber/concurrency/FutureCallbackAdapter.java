/*
 * Passes the source future to the superclass and copies its outcome into a settable future: a null
 * error sets the result, and any other value sets the exception. A null result with a null error
 * therefore completes successfully with null.
 */
package com.fyber.concurrency;

import com.fyber.fairbid.common.concurrency.SettableFuture;

public final class FutureCallbackAdapter extends FetchFutureBinder.TaskWithResult {

    public final SettableFuture future;

    public FutureCallbackAdapter(ListenableFuture source, SettableFuture future) {
        super(source);
        this.future = future;
    }

    @Override
    public void onResult(Object result, Exception error) {
        if (error == null) {
            future.set(result);
        } else {
            future.setException(error);
        }
    }
}
