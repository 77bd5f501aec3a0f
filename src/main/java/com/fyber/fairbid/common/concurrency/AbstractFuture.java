package com.fyber.fairbid.common.concurrency;

import com.fyber.concurrency.ListenableFuture;

/**
 * A future that takes listeners; SettableFuture is the one its producers complete.
 */
public abstract class AbstractFuture<V> implements ListenableFuture<V> {
}
