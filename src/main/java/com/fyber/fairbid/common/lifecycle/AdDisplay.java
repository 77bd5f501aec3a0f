package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

/**
 * One show of an ad, as its network reports it: display results, clicks, the reward and the close.
 */
public class AdDisplay {
    /**
     * Both streams replay, so listeners attached after the show began still hear every event.
     */
    public final EventStream<DisplayResult> displayEventStream = new EventStream<>(true);
    public final EventStream<Boolean> clickEventStream = new EventStream<>(true);
    /**
     * Completed by the first display result only; later results leave it unchanged.
     */
    public final SettableFuture<Boolean> adDisplayedListener = SettableFuture.create();
    public final SettableFuture<Boolean> rewardListener = SettableFuture.create();
    public final SettableFuture<Boolean> closeListener = SettableFuture.create();

    public static class Builder {
        public AdDisplay build() {
            return new AdDisplay(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The first display result tells whether the ad was displayed. */
    public AdDisplay(Builder builder) {
        // Runs inline within sendEvent, so adDisplayedListener is complete once the first
        // sendEvent returns.
        displayEventStream.addListener(result -> adDisplayedListener.set(((DisplayResult) result).isSuccess()), Runnable::run);
    }
}
