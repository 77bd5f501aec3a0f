/*
 * Holds one network's outcome within a request: the fetch result with the model and adapter that
 * produced it, its price, and the impression details a winner reports. Instances come only from
 * the nested Builder, whose setters each return the builder for chaining. After build, only the
 * impression id and the tracking URLs can still change; every other field is fixed.
 */
package com.fyber.fairbid.mediation;

import com.fyber.a.d.mediation.ImpressionTrackingUrls;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

/**
 * A network's part in a request: its fetch result, its price and, for a winner, what the
 * impression reports.
 */
public class NetworkResult {
    private final FetchResult fetchResult;
    private final NetworkModel networkModel;
    private final NetworkAdapter networkAdapter;
    private final double pricingValue;
    private final String demandSource;
    private String impressionId;
    private ImpressionTrackingUrls trackingUrls;
    private final String advertiserDomain;
    private final String creativeId;
    private final String campaignId;
    /**
     * False unless Builder.setAsWinner was called; being final, the flag cannot change once the
     * result is built.
     */
    public final boolean winner;

    public static class Builder {
        private final FetchResult fetchResult;
        private final NetworkModel networkModel;
        private final NetworkAdapter networkAdapter;
        /**
         * Stays 0.0 when setPricingValue is never called, just as the string fields below stay
         * null until set.
         */
        private double pricingValue;
        private String demandSource;
        private String impressionId;
        /**
         * Defaults to EMPTY rather than null, so a result built without setTrackingUrls still
         * returns a non-null value from getTrackingUrls, unless null is passed in explicitly.
         */
        private ImpressionTrackingUrls trackingUrls = ImpressionTrackingUrls.EMPTY;
        private String advertiserDomain;
        private String creativeId;
        private String campaignId;
        private boolean winner;

        /**
         * The three constructor arguments are the only values every result carries; the chained
         * setters are optional and may be called in any order.
         */
        public Builder(FetchResult fetchResult, NetworkModel networkModel, NetworkAdapter networkAdapter) {
            this.fetchResult = fetchResult;
            this.networkModel = networkModel;
            this.networkAdapter = networkAdapter;
        }

        public Builder setPricingValue(double pricingValue) {
            this.pricingValue = pricingValue;
            return this;
        }

        public Builder setDemandSource(String demandSource) {
            this.demandSource = demandSource;
            return this;
        }

        public Builder setImpressionId(String impressionId) {
            this.impressionId = impressionId;
            return this;
        }

        public Builder setTrackingUrls(ImpressionTrackingUrls trackingUrls) {
            this.trackingUrls = trackingUrls;
            return this;
        }

        public Builder setAdvertiserDomain(String advertiserDomain) {
            this.advertiserDomain = advertiserDomain;
            return this;
        }

        public Builder setCreativeId(String creativeId) {
            this.creativeId = creativeId;
            return this;
        }

        public Builder setCampaignId(String campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        /**
         * There is no setter to clear the flag, so a builder once marked builds only winners from
         * then on.
         */
        public Builder setAsWinner() {
            this.winner = true;
            return this;
        }

        public NetworkResult build() {
            return new NetworkResult(this);
        }
    }

    /**
     * Copies each builder field at build time; setters called on the builder afterwards change
     * only later builds, so one builder can produce several independent results.
     */
    private NetworkResult(Builder builder) {
        this.fetchResult = builder.fetchResult;
        this.networkModel = builder.networkModel;
        this.networkAdapter = builder.networkAdapter;
        this.pricingValue = builder.pricingValue;
        this.demandSource = builder.demandSource;
        this.impressionId = builder.impressionId;
        this.trackingUrls = builder.trackingUrls;
        this.advertiserDomain = builder.advertiserDomain;
        this.creativeId = builder.creativeId;
        this.campaignId = builder.campaignId;
        this.winner = builder.winner;
    }

    public FetchResult getFetchResult() {
        return fetchResult;
    }

    public NetworkModel getNetworkModel() {
        return networkModel;
    }

    public NetworkAdapter getNetworkAdapter() {
        return networkAdapter;
    }

    public double getPricingValue() {
        return pricingValue;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public String getImpressionId() {
        return impressionId;
    }

    /** Set by the auction on the waterfall's winner it confirms. */
    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    public ImpressionTrackingUrls getTrackingUrls() {
        return trackingUrls;
    }

    /**
     * Replaces the value chosen at build time, including the EMPTY default; passing null here
     * makes getTrackingUrls return null.
     */
    public void setTrackingUrls(ImpressionTrackingUrls trackingUrls) {
        this.trackingUrls = trackingUrls;
    }

    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
