package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * A network's fetched ad, waiting to be shown.
 */
public interface CachedAd {
    boolean isAvailable();

    /**
     * NetworkAdapter.show calls this only after taking the ad out of the cache.
     */
    AdDisplay show(MediationRequest mediationRequest);
}
