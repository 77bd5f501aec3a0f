/*
 * A fetch outcome is a success exactly when it holds no FetchFailure. The shared constants cover
 * common failures, each with a fixed message. A success comes only from the protected constructor,
 * so it can be made only within the package or by a subclass.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

/**
 * The outcome of a network's fetch: a success, or the failure that ended it.
 */
public class FetchResult {
    public static final FetchResult ADAPTER_NOT_STARTED =
            new FetchResult(RequestFailure.ADAPTER_NOT_STARTED, "Adapter not started");
    public static final FetchResult CAPPED = new FetchResult(RequestFailure.CAPPED, "Capped");
    public static final FetchResult TIMEOUT = new FetchResult(RequestFailure.TIMEOUT, "Fetch timed out");
    public static final FetchResult NO_FILL = new FetchResult(RequestFailure.NO_FILL, "No fill");

    private final FetchFailure fetchFailure;

    /** A success. */
    protected FetchResult() {
        this.fetchFailure = null;
    }

    /**
     * Passing null here also yields a success, since isSuccess checks only for the failure.
     */
    public FetchResult(FetchFailure fetchFailure) {
        this.fetchFailure = fetchFailure;
    }

    public FetchResult(RequestFailure requestFailure, String message) {
        this(new FetchFailure(requestFailure, message));
    }

    public boolean isSuccess() {
        return fetchFailure == null;
    }

    /** Null for a success. */
    public FetchFailure getFetchFailure() {
        return fetchFailure;
    }

    @Override
    public String toString() {
        return isSuccess() ? "success" : fetchFailure.toString();
    }
}
