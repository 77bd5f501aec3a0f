package com.fyber.fairbid.mediation.display;

import com.fyber.config.NetworkConfig;
import com.fyber.config.adunit.AdRequestFilter;
import com.fyber.fairbid.internal.Constants;

import java.util.List;
import java.util.Map;

/**
 * One entry of an ad unit's waterfall: a network instance with its frequency limits and price.
 */
public class NetworkModel {
    /**
     * How the entry is bought. Reordering the constants changes ImpressionInfo, which reads the
     * ordinals.
     */
    public enum AdSourceType {
        /**
         * The ordinals are 0, 1 and 2, in this order.
         */
        TRADITIONAL_MEDIATION,
        PROGRAMMATIC_MEDIATION,
        FYBER_MARKET_PLACE
    }

    public final String name;
    public final int networkId;
    public final Constants.AdType adType;
    public final AdSourceType adSourceType;
    public final int adUnitId;
    private final String placementId;
    public final List<AdRequestFilter> cappingRules;
    public final Map<String, Object> instanceData;
    public final double pricingValue;
    public final NetworkConfig config;
    /** Position among the traditional entries, from 1; 0 for the others. */
    public final int rank;
    /** Not given by the config: -1 and 0 stand for no CPM rate and no bid amount. */
    public final Integer cpmRate = -1;
    public final Integer bidAmount = 0;

    public NetworkModel(String name, int networkId, Constants.AdType adType, AdSourceType adSourceType, int adUnitId,
                        String placementId, List<AdRequestFilter> cappingRules, Map<String, Object> instanceData,
                        double pricingValue, NetworkConfig config, int rank) {
        this.name = name;
        this.networkId = networkId;
        this.adType = adType;
        this.adSourceType = adSourceType;
        this.adUnitId = adUnitId;
        this.placementId = placementId;
        this.cappingRules = cappingRules;
        this.instanceData = instanceData;
        this.pricingValue = pricingValue;
        this.config = config;
        this.rank = rank;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Whether the network bids for the entry in the auction. */
    public boolean isProgrammatic() {
        // Only PROGRAMMATIC_MEDIATION counts; FYBER_MARKET_PLACE entries are not programmatic
        // here.
        return adSourceType == AdSourceType.PROGRAMMATIC_MEDIATION;
    }

    /** Seconds the network's fetch may take: its tmn_timeout, else its ad type's, else 10. */
    public long getFetchTimeout() {
        // The cast takes an int or long value alike, e.g. 5 gives 5L. A value that is not a number
        // throws ClassCastException.
        return ((Number) config.lookup("tmn_timeout", 10)).longValue();
    }
}
