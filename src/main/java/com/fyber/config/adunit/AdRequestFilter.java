package com.fyber.config.adunit;

import com.fyber.sdk.mediation.adunit.impressions.PastImpressionsStore;

/**
 * A frequency limit used to filter an ad network or an entire ad unit.
 */
public interface AdRequestFilter {
    /**
     * Returns whether an ad request passes this filter.
     * @param id the identifier of the item this filter applies to.
     * @param impressionsStore the stored past impressions.
     * @return {@code true} if the item is allowed.
     */
    boolean accept(int id, PastImpressionsStore impressionsStore);
}
