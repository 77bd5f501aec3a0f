package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;

/**
 * A network's fetch result: the ad it fetched, or its failure.
 */
public class DisplayableFetchResult extends FetchResult {
    /**
     * Null for a failure. fetch caches this value as given whenever the result reports success.
     */
    public final CachedAd cachedAd;

    public DisplayableFetchResult(CachedAd cachedAd) {
        this.cachedAd = cachedAd;
    }

    public DisplayableFetchResult(FetchFailure fetchFailure) {
        super(fetchFailure);
        this.cachedAd = null;
    }
}
