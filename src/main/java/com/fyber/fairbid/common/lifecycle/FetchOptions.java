package com.fyber.fairbid.common.lifecycle;

import com.fyber.auction.response.ExchangeBid;
import com.fyber.banner.InternalBannerOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.placements.Placement;

/**
 * What a network adapter is asked to fetch: the ad type, the network's instance (its placement id
 * in the network) and the placement it is for.
 */
public class FetchOptions {
    private final String networkName;
    private final Constants.AdType adType;
    private final String networkInstanceId;
    private final PMNAd pmnAd;
    private final ExchangeBid exchangeBid;
    private final Placement placement;

    public static class Builder {
        public final String networkName;
        public final Constants.AdType adType;
        /**
         * Becomes the network instance id, the network's own id rather than the app's placement.
         */
        public String placementId;
        public Placement placement;
        public PMNAd pmnAd;
        public ExchangeBid exchangeBid;
        /** Whether the fetch counts against the auction's time; set for the auction's winner. */
        public boolean trackTimeout;
        public InternalBannerOptions bannerOptions;

        /**
         * Name and ad type are fixed here; the rest are public fields set before new
         * FetchOptions(builder).
         */
        public Builder(String networkName, Constants.AdType adType) {
            this.networkName = networkName;
            this.adType = adType;
        }
    }

    public static Builder builder(String networkName, Constants.AdType adType) {
        return new Builder(networkName, adType);
    }

    /**
     * Reads the builder's fields once; later changes to the builder do not reach this object.
     */
    public FetchOptions(Builder builder) {
        this.networkName = builder.networkName;
        this.adType = builder.adType;
        this.networkInstanceId = builder.placementId;
        this.pmnAd = builder.pmnAd;
        this.exchangeBid = builder.exchangeBid;
        this.placement = builder.placement;
    }

    public String getNetworkName() {
        return networkName;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public String getNetworkInstanceId() {
        return networkInstanceId;
    }

    public PMNAd getPMNAd() {
        return pmnAd;
    }

    /** The marketplace's winning bid, for the marketplace adapter to load. */
    public ExchangeBid getVampAuctionResponse() {
        return exchangeBid;
    }

    public Placement getPlacement() {
        return placement;
    }

    /** An ad fetched for an auction's bid is for that bid alone, so no cached ad is reused. */
    public boolean shouldDiscardCache() {
        // True when the fetch carries a programmatic mediation ad or a marketplace bid.
        return pmnAd != null || exchangeBid != null;
    }

    @Override
    public String toString() {
        return "FetchOptions{networkName='" + networkName + "', adType=" + adType
               + ", networkInstanceId='" + networkInstanceId + "', pmnAd=" + pmnAd + '}';
    }
}
