package com.fyber.config.adunit;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

/**
 * One network of a waterfall and the result of its fetch. A result is settled once; only a
 * timed-out entry still takes the late result of its fetch.
 */
public class WaterfallEntry {
    public final NetworkAdapter adapter;
    public final NetworkModel networkModel;
    /** The result until the entry has one of its own. */
    public static final FetchResult NOT_FETCHED = new FetchResult(RequestFailure.UNKNOWN, "Not fetched");
    /**
     * NOT_FETCHED and FetchResult.TIMEOUT are matched by identity, so an equal but separate
     * instance does not count as either.
     */
    public FetchResult fetchResult = NOT_FETCHED;
    public ResultListener resultListener;
    public Utils.Clock timingUtils;
    public long startTime;
    public boolean timedOut;

    /** Told each accepted result, with the one it replaced. */
    public interface ResultListener {
        void onResult(FetchResult previousResult, FetchResult result);
    }

    public WaterfallEntry(NetworkAdapter adapter, NetworkModel networkModel) {
        this.adapter = adapter;
        this.networkModel = networkModel;
    }

    /** Returns whether the result was taken. */
    public boolean updateResult(FetchResult result) {
        FetchResult previousResult;
        synchronized (this) {
            previousResult = fetchResult;
            // A new result is taken only if there is none yet, or if the current one is TIMEOUT
            // and the new one is not. A second TIMEOUT is refused.
            if (previousResult != NOT_FETCHED && (previousResult != FetchResult.TIMEOUT || result == FetchResult.TIMEOUT)) {
                return false;
            }
            fetchResult = result;
        }
        // The listener is called outside the lock, so it can call back into the entry.
        if (resultListener != null) {
            resultListener.onResult(previousResult, result);
        }
        return true;
    }

    /**
     * Settles an entry that has no result yet: a started fetch that the waterfall timed out counts
     * as a timeout, any other as skipped.
     */
    public void cancel(String reason) {
        synchronized (this) {
            // This check is only a shortcut. updateResult decides again under the lock if a result
            // lands in between.
            if (fetchResult != NOT_FETCHED) {
                return;
            }
        }
        // A startTime of 0 means the fetch never started, so even a timed-out entry counts as
        // skipped.
        updateResult(timedOut && startTime != 0 ? FetchResult.TIMEOUT : new FetchResult(RequestFailure.SKIPPED, reason));
    }

    @Override
    public String toString() {
        // networkModel must not be null.
        return "+-- " + networkModel.name + " (" + networkModel.getPlacementId() + "): "
               + fetchResult + "\n";
    }
}
